package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Role creation: the steps from the empty slot to the nickname form.
 */
public class CreateScene implements Screen {
    // The step the scene goes back to once the nickname is accepted (3033).
    public static byte firstStep;
    // The nickname sent with 3033, kept for the form.
    public static String pendingAccount;

    public byte step;

    public void update() {
    }

    public void handleKey(int keyCode) {
    }

    public void paint(Graphics g) {
    }

    public MenuItem2[] getItems() {
        return null;
    }

    public void setItem(MenuItem2 item) {
    }

    public boolean isFinished() {
        return false;
    }

    public void onPointer(int x, int y) {
    }

    public void clearInput() {
    }
}
