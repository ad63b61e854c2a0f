package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen FightScreen opens with '#' while the notice bar is on. Nothing in the code says what
 * it lists, so it shows an empty panel; the right soft key closes it. One instance.
 */
public class StoreScreen implements Screen {
    private static StoreScreen instance;

    public static StoreScreen getInstance() {
        if (instance == null) {
            instance = new StoreScreen();
        }
        return instance;
    }

    /** Called after each push. */
    public void refresh() {
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        if (keyCode == -7) {
            GameCanvas.getInstance().removeScreen(this);
        }
    }

    public void paint(Graphics g) {
        GameCanvas.drawBackground(g);
        GameCanvas.drawRoundPanel(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight - 15);
        GameCanvas.drawBottomBar(g);
    }

    public MenuItem2[] getItems() {
        return null;
    }

    public void setItem(MenuItem2 item) {
    }

    public boolean isFullScreen() {
        return true;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void showSoftKeys() {
    }
}
