package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that is one titled Dialog list with 返回 on the right soft key (AccountManager,
 * SceneManager). The chosen entry comes to setItem; the right soft key closes the screen.
 */
public abstract class MenuScreen implements Screen {
    protected Dialog menu;

    /** The list: one entry per label, with ids 0, 1, ... in order. */
    protected void setMenu(String title, String[] labels) {
        MenuItem2[] items = new MenuItem2[labels.length];
        for (int i = 0; i < items.length; ++i) {
            items[i] = new MenuItem2();
            items[i].label = labels[i];
            items[i].id = i;
        }
        menu = new Dialog(title, null, items);
        menu.setListener(this);
        MenuItem2 back = new MenuItem2();
        back.label = "返回";
        menu.setSoftKeys(null, back);
    }

    public void handleKey(int keyCode) {
        // The list hands the right soft key back here.
        if (keyCode == -7) {
            GameCanvas.getInstance().popTop();
            return;
        }
        menu.handleKey(keyCode);
    }

    public void update() {
        menu.update();
    }

    public void paint(Graphics g) {
        menu.paint(g);
    }

    public MenuItem2[] getItems() {
        return null;
    }

    public boolean isFullScreen() {
        return false;
    }

    public void onSizeChanged(int width, int height) {
        menu.onSizeChanged(width, height);
    }

    public void showSoftKeys() {
        menu.showSoftKeys();
    }
}
