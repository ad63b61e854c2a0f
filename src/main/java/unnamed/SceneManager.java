package unnamed;

/**
 * The settings screen (游戏设置): sound and vibration on/off. Also holds the scene value sent with
 * the role list (3019) and enter-game (3002) requests, and the debug drawing flag of the battle.
 */
public class SceneManager extends MenuScreen {
    private static SceneManager instance;
    public static byte defaultMode;
    public static boolean debugMode;
    public static byte currentScene;

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /** Rebuilds the settings list (defaultMode is its only mode). */
    public void setMode(byte mode) {
        setMenu("游戏设置", new String[] {GameConfig.isSoundOn ? "音效：开" : "音效：关",
                GameConfig.isVibrateOn ? "震动：开" : "震动：关"});
    }

    /** The chosen entry flips its setting. */
    public void setItem(MenuItem2 item) {
        if (item.id == 0) {
            GameConfig.isSoundOn = !GameConfig.isSoundOn;
        } else {
            GameConfig.isVibrateOn = !GameConfig.isVibrateOn;
        }
        setMode(defaultMode);
        menu.showSoftKeys();
    }
}
