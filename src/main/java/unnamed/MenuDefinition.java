package unnamed;

/**
 * A server-defined form: title, its fields, its commands, and the card/money type pairs.
 */
public class MenuDefinition {
    public String title;
    public MenuItem[] items;
    public ItemInfo[] commands;
    public StringPair[] fields;
}
