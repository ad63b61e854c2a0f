package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for a screen: per-frame update, painting, and key and pointer input.
 */
public interface Screen {
    void update();
    void handleKey(int keyCode);
    void paint(Graphics g);
    MenuItem2[] getItems();
    void setItem(MenuItem2 item);
    boolean isFinished();
    void onPointer(int x, int y);
    void clearInput();
}
