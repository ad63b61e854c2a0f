package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CharacterSelectScene;
import unnamed.GameCanvas;
import unnamed.GameState;
import unnamed.InputDialog;
import unnamed.ItemOwnership;
import unnamed.MapScene;
import unnamed.ObjectList;
import unnamed.TalentPage;
import unnamed.TaskManager;

/** The world screen (notice, message bar, players around) and its game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    static GameState world;

    @BeforeClass
    public static void start() throws Exception {
        // The details asked for the new players (1026) are answered by one of them leaving.
        GameRun.start("on 3 1026\nsend 2 2\n int 1\n byte 0\n long 20006\n byte 2\n string 路人乙\n int 0\n long 0\n");
        world = RoleTest.enterWorld();
    }

    @Test
    public void a_noticeMessageBarAndPlayersArriveAndLeave() throws Exception {
        GameRun.waitForFrame("recv type=3 id=1026 bool true byte 0 long 20005");
        GameRun.waitFor("路人甲 around, 路人乙 gone", new Callable<Boolean>() {
            public Boolean call() {
                return world.find((byte) 0, 20005L) != null && world.find((byte) 0, 20006L) == null;
            }
        });
        assertEquals("欢迎来到新手村！", world.noticeLines[0]);
        java.lang.reflect.Field bar = GameCanvas.class.getDeclaredField("topMessages");
        bar.setAccessible(true);
        assertEquals(1, ((ObjectList) bar.get(GameCanvas.getInstance())).size());
    }

    @Test
    public void b_gameMenuEntriesReachTheirScreensOrRequests() throws Exception {
        Object[][] entries = { // downs in 主角 魔宠 天赋 背包 任务 交互 成就 公会 地图 商店 帮助 设置 退出, what follows, keys there
                { 2, TalentPage.class }, { 3, ItemOwnership.class }, { 4, TaskManager.class }, { 5, InputDialog.class },
                { 8, MapScene.class }, { 9, "recv type=3 id=6003 hex: 00", -5 }, { 10, "recv type=3 id=2001 int 10002", -2, -2, -5 } };
        for (Object[] e : entries) {
            GameRun.key(-6);
            Forms.top(InputDialog.class);
            for (int i = 0; i < (Integer) e[0]; i++) {
                GameRun.key(-2);
            }
            GameRun.key(-5);
            for (int i = 2; i < e.length; i++) {
                GameRun.key((Integer) e[i]);
            }
            if (e[1] instanceof String) {
                GameRun.waitForFrame((String) e[1]);
            } else {
                Forms.top((Class<?>) e[1]);
            }
            while (!(GameRun.top() instanceof GameState)) {
                GameRun.key(-7);
            }
        }
        GameRun.key(-6, -1, -1, -5, -2, -2, -2, -5); // 设置, 关于我们: the main menu's request and the server's text
        GameRun.waitForFrame("recv type=1 id=3003");
        assertTrue(Forms.text(Forms.top(unnamed.Dialog.class)).contains("客服电话"));
        GameRun.key(-6);
        Forms.top(GameState.class);
        GameRun.key(-6, -1, -1, -5, -5); // 设置, 重选角色: the role list again
        GameRun.waitFor("a second role list request", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.count("recv type=3 id=3019") == 2;
            }
        });
        Forms.top(CharacterSelectScene.class);
        assertTrue(GameCanvas.getInstance().screenCount() == 1);
        // the world was left: its players and notice don't come back with the next role
        assertTrue(world.find((byte) 0, 20005L) == null && world.noticeLines == null);
    }
}
