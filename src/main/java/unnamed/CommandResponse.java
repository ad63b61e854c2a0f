package unnamed;

/**
 * The platform's reply to a sendRequest call: title, body text, call options and name/value pairs.
 */
public class CommandResponse {
    public String title;
    public String body;
    public ItemInfo[] items;
    public StringPair[] pairs;
}
