package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.Dialog;
import unnamed.GameConfig;
import unnamed.SceneManager;
import unnamed.StartScreen;

/** Issue 3, job 6: settings, about, official site and exit from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static final Vector<String> requests = new Vector<String>();

    @BeforeClass
    public static void start() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.add(text);
            }
        });
        GameRun.start("");
        Forms.mainMenu();
    }

    @Test
    public void a_settingsFlipTheSound() throws Exception {
        GameRun.key(-2, -2, -2, -2, -5); // 游戏设置
        Forms.top(SceneManager.class);
        boolean sound = GameConfig.isSoundOn;
        GameRun.key(-5);
        assertNotEquals(sound, GameConfig.isSoundOn);
        GameRun.key(-7);
        assertEquals(StartScreen.getInstance(), Forms.top(StartScreen.class));
    }

    @Test
    public void b_officialSiteIsHandedToThePlatform() throws Exception {
        GameRun.key(-2, -5); // 游戏官网
        GameRun.waitFor("a platform request", new Callable<Boolean>() {
            public Boolean call() {
                return requests.toString().contains("http://127.0.0.1/wap");
            }
        });
    }

    @Test
    public void c_aboutShowsTheServersText() throws Exception {
        GameRun.key(-2, -5); // 关于我们
        GameRun.waitForFrame("recv type=1 id=3003");
        assertTrue(Forms.text(Forms.top(Dialog.class)).contains("客服电话"));
        GameRun.key(-6);
        Forms.top(StartScreen.class);
    }

    @Test
    public void d_exitAsksThenEndsTheMidlet() throws Exception {
        GameRun.key(-7); // 退出
        assertEquals("感谢您的支持，是否前往官网看看更多游戏？", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-7);
        GameRun.waitForFrame("#1] closed by the client");
    }
}
