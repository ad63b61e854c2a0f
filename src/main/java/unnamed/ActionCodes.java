package unnamed;

/**
 * Shared action entries. noticeAction holds the standing notice that the canvas's notice panel
 * shows again when it is refreshed while empty.
 */
public class ActionCodes {
    public static MenuItem2 noticeAction;
}
