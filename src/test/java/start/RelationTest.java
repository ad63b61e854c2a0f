package start;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Dialog;
import unnamed.GameConfig;
import unnamed.GameState;
import unnamed.ItemList;
import unnamed.ItemOwnership;

/**
 * 关系列表 (2103), each list's menu and its requests, a refusal, the lists asked for again;
 * the rows on a background they read on.
 */
public class RelationTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    /** Waits until the lists were asked for n times and answered. */
    static void listsAskedFor(final int n) throws Exception {
        GameRun.waitFor("the lists asked for " + n + " times", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.count("recv type=3 id=2103") == n && GameRun.stub.idle();
            }
        });
        Thread.sleep(100);
    }

    @Test
    public void listsOpenTheirMenusSendAndTheListsAreAskedForAgain() throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-7, -2, -2, -2, -2, -5); // 交互, 关系列表
        GameRun.waitForFrame("recv type=3 id=2103");
        ItemOwnership lists = Forms.top(ItemOwnership.class);
        java.lang.reflect.Field tabs = ItemOwnership.class.getDeclaredField("tabs");
        tabs.setAccessible(true);
        assertEquals("青云", ((ItemList[]) tabs.get(lists))[0].getSelectedItem().label);
        GameRun.key(-5, -2, -2, -2, -2, -2, -2, -5); // 好友 青云: 删除好友
        GameRun.waitForFrame("recv type=3 id=2104 long 20002");
        assertEquals("已将对方从好友中删除。", Forms.text(Forms.top(Dialog.class)));
        listsAskedFor(2);
        GameRun.key(-5);
        assertEquals("紫霞", ((ItemList[]) tabs.get(Forms.top(ItemOwnership.class)))[0].getSelectedItem().label);
        // the rows' dark text is drawn on the light background tile
        assertEquals(0x9BA6A1, GameRun.screen().getRGB(GameConfig.centerX, GameConfig.screenHeight - 30) & 0xFFFFFF);
        GameRun.key(-3, -5, -2, -5); // 仇人 血刀 (now locked): 复仇, refused
        GameRun.waitForFrame("recv type=3 id=2108 long 20010");
        assertEquals("对方不在线，无法复仇！", Forms.text(Forms.top(Dialog.class)));
        Forms.top(ItemOwnership.class); // the refusal closes by itself
        GameRun.key(-5, -2, -2, -5); // 解锁
        GameRun.waitForFrame("recv type=3 id=2107 long 20010 bool false");
        listsAskedFor(3);
        GameRun.key(-5);
        GameRun.key(-3, -5, -5); // 黑名单 黑风: 添加好友, the form filled with the name
        assertEquals("黑风", ((TextField) Forms.shown("添加好友").get(0)).getString());
        ChatTest.command("确定");
        GameRun.waitForFrame("recv type=3 id=2102 \"黑风\"");
        assertEquals("请先将黑风移出黑名单！", Forms.text(Forms.top(Dialog.class)));
    }
}
