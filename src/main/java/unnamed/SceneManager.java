package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The settings screen (游戏设置): sound and vibration on/off. Also holds the scene value sent with
 * the role list (3019) and enter-game (3002) requests, and the debug drawing flag of the battle.
 */
public class SceneManager implements Screen {
    private static SceneManager instance;
    public static byte defaultMode;
    public static boolean debugMode;
    public static byte currentScene;
    private Dialog menu;

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /** Rebuilds the settings list (defaultMode is its only mode). */
    public void setMode(byte mode) {
        MenuItem2[] items = new MenuItem2[2];
        items[0] = new MenuItem2();
        items[0].label = GameConfig.isSoundOn ? "音效：开" : "音效：关";
        items[1] = new MenuItem2();
        items[1].label = GameConfig.isVibrateOn ? "震动：开" : "震动：关";
        for (int i = 0; i < items.length; ++i) {
            items[i].id = i;
        }
        menu = new Dialog("游戏设置", null, items);
        menu.setListener(this);
        MenuItem2 back = new MenuItem2();
        back.label = "返回";
        menu.setSoftKeys(null, back);
    }

    /** The chosen entry flips its setting. */
    public void setItem(MenuItem2 item) {
        if (item.id == 0) {
            GameConfig.isSoundOn = !GameConfig.isSoundOn;
        } else {
            GameConfig.isVibrateOn = !GameConfig.isVibrateOn;
        }
        setMode(defaultMode);
        menu.clearInput();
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

    public boolean isFinished() {
        return false;
    }

    public void onPointer(int x, int y) {
        menu.onPointer(x, y);
    }

    public void clearInput() {
        menu.clearInput();
    }
}
