package unnamed;

/**
 * Told when a dialog or input screen it listens to is answered.
 */
public interface DialogListener {
    void onDialogResult(Screen screen, byte kind, byte result);
}
