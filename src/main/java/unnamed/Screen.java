package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for a screen: per-frame update, painting, key input and screen size changes.
 */
public interface Screen {
    void update();
    void handleKey(int keyCode);
    void paint(Graphics g);
    MenuItem2[] getItems();
    void setItem(MenuItem2 item);
    boolean isFullScreen();
    void onSizeChanged(int width, int height);
    void showSoftKeys();
}
