package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.CharacterSelectScene;
import unnamed.CreateScene;
import unnamed.Dialog;
import unnamed.GameData;
import unnamed.GameFormScreen;
import unnamed.GameState;

/** Create a role (a taken name refused), delete one, choose one and enter the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoleTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        toRoleSelect();
    }

    /** Logs in as test01 on the first server; the role list (3019) comes. */
    static void toRoleSelect() throws Exception {
        Forms.mainMenu();
        Forms.loginToFirstServer();
        Forms.top(CharacterSelectScene.class);
    }

    /** Role select, then 开始游戏 with the first role: the world screen. */
    static GameState enterWorld() throws Exception {
        toRoleSelect();
        GameRun.key(-5, -5); // menu, 开始游戏
        return Forms.top(GameState.class);
    }


    @Test
    public void a_createChecksTheNameThenSendsItWithTheJobAndGender() throws Exception {
        GameRun.waitForFrame("send type=3 id=1004 string \"/r/1.pwd\""); // the roles' sprite parts
        GameRun.key(-4, -4, -5); // the empty third slot: the nickname form first
        GameRun.waitFor("the nickname form", new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getMIDletAccess(GameRun.midlet).getDisplayAccess().getCurrent() instanceof GameFormScreen;
            }
        });
        Forms.type("剑心");
        Forms.press("确定");
        GameRun.waitForFrame("send type=3 id=3033 bool false");
        GameRun.waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "该昵称已被使用，请重新输入！".equals(Forms.ticker());
            }
        });
        Forms.type("新侠客");
        Forms.press("确定");
        GameRun.waitForFrame("recv type=3 id=3033 \"新侠客\"");
        assertEquals(CreateScene.firstStep, Forms.top(CreateScene.class).step); // the job
        GameRun.key(-4, -5, -4, -5); // 法师, then 女: the role is created
        GameRun.waitForFrame("recv type=3 id=3003 \"新侠客\" byte 2 byte 0");
        GameRun.waitFor("the new role list", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.top() instanceof CharacterSelectScene && ((CharacterSelectScene) GameRun.top()).roleCount == 3;
            }
        });
    }

    @Test
    public void b_deleteAsksThenRemovesTheRole() throws Exception {
        GameRun.key(-5, -2, -5); // 删除角色
        assertTrue(Forms.text(Forms.top(Dialog.class)).startsWith("是否确定删除角色[剑心]"));
        GameRun.key(-7); // cancelled: nothing is sent
        Forms.top(CharacterSelectScene.class);
        assertFalse(GameRun.count("recv type=3 id=3001") > 0);
        GameRun.key(-5, -2, -5, -6);
        GameRun.waitForFrame("recv type=3 id=3001 long 20001");
        assertEquals("删除成功!", Forms.text(Forms.top(Dialog.class)));
        Forms.top(CharacterSelectScene.class); // the message times out
    }

    @Test
    public void c_rightThenStartEntersTheWorldWithThatRole() throws Exception {
        GameRun.key(-4, -5, -5); // the second role, now 新角色 (青云 moved to the first slot)
        GameRun.waitForFrame("recv type=3 id=3002 long 20003");
        GameState world = Forms.top(GameState.class);
        assertEquals(2, world.getState());
        assertEquals("新角色", GameData.playerName);
        assertEquals(20003L, GameData.getPlayerId());
    }
}
