/*
 * Drives the main menu of a freshly started MIDlet through its entries in name order, each test
 * starting from the screen and menu cursor the one before left. Emulator messages are captured
 * into a shared list, so the official-site entry can be checked without a browser. The stub is
 * scripted to answer the about request with a text and three options.
 */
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

/** Settings, about, official site and exit from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Texts of every emulator message, appended by the listener and read by b_. Vector's
     * synchronized methods keep the listener's add and the polling check from interleaving.
     */
    static final Vector<String> requests = new Vector<String>();

    @BeforeClass
    public static void start() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.add(text);
            }
        });
        // the about text comes with three options
        GameRun.start("on 1 3003\nsend 1 4\n string 关于我们\n string 客服电话：4000000000\n int 3\n"
                + " string 客服\n bool true\n byte 2\n byte 0\n byte 3\n int 3\n int 3\n int 0\n"
                + " string 官网\n bool true\n byte 2\n byte 0\n byte 3\n int 3\n int 3\n int 0\n"
                + " string 返回\n bool true\n byte 2\n byte 0\n byte 3\n int 3\n int 3\n int 0\n int 0\n");
        Forms.mainMenu();
    }

    @Test
    public void a_settingsFlipTheSound() throws Exception {
        GameRun.key(-2, -2, -2, -2, -5); // 游戏设置
        Forms.top(SceneManager.class);
        // Reading the flag first lets the check pass whichever way the sound started.
        boolean sound = GameConfig.isSoundOn;
        GameRun.key(-5);
        assertNotEquals(sound, GameConfig.isSoundOn);
        GameRun.key(-7);
        // Comparing with the singleton proves the key returns to the same start screen instance,
        // not a new one.
        assertEquals(StartScreen.getInstance(), Forms.top(StartScreen.class));
    }

    @Test
    public void b_officialSiteIsHandedToThePlatform() throws Exception {
        // One step below 游戏设置, where a_ left the cursor, so this only works after a_.
        GameRun.key(-2, -5); // 游戏官网
        GameRun.waitFor("a platform request", new Callable<Boolean>() {
            public Boolean call() {
                return requests.toString().contains("http://127.0.0.1/wap");
            }
        });
    }

    @Test
    public void c_aboutShowsTheServersTextAndOptions() throws Exception {
        GameRun.key(-2, -5); // 关于我们
        GameRun.waitForFrame("recv type=1 id=3003");
        assertTrue(Forms.text(Forms.top(Dialog.class)).contains("客服电话"));
        // The options field is private, so reflection reads it; its length must match the three
        // options in the script.
        java.lang.reflect.Field options = Dialog.class.getDeclaredField("options");
        options.setAccessible(true);
        assertEquals(3, ((Object[]) options.get(Forms.top(Dialog.class))).length);
        GameRun.key(-7);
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
