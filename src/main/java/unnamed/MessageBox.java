package unnamed;

/**
 * Short text messages shown as a Dialog that closes itself after a number of frames.
 */
public class MessageBox {
    /**
     * Id sent with request 5034.
     */
    public static int nextId;

    /**
     * Shows text (with an optional title) for frames frames; 0 or a negative count keeps it until
     * it is closed by a key (the world map's scroll messages pass 0).
     */
    public static void show(String title, String text, byte frames) {
        GameCanvas.getInstance().showDialogWithTimeout(new Dialog(title, text), frames == 0 ? -1 : frames);
    }
}
