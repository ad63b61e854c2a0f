package unnamed;

/**
 * A generic platform reply: title, call options and name/value fields ("result", "szx").
 */
public class ServerResponse {
    public String title;
    public ItemInfo[] items;
    public StringPair[] fields;
}
