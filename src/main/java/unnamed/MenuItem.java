package unnamed;

/**
 * One field of a server-defined form: type 6 choice, 7 date, 8 text, 9 plain label.
 */
public class MenuItem {
    public byte type;
    public String label;
    public String[] choices;
    public String initialValue;
    public int maxLength;
    public int constraints;
}
