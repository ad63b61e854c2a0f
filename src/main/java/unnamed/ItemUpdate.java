package unnamed;

/**
 * One map object change from the engine channel: action 1 add/update, 2 remove.
 */
public class ItemUpdate {
    public byte kind;
    public long id;
    public byte action;
    public String name;
    public int value;
    public long stamp;
}
