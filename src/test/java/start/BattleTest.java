/*
 * Drives one battle from the stub's script, in name order, with a_ opening it and storing the
 * FightScreen that every later test reads. Private fields of the screen (state, unitMap,
 * selectedUnit, itemDialog, isWon, autoTimer) are read by reflection through get. waitState polls
 * state until it equals a value. sent searches the stub's log for a line that holds every given
 * part. The last test clears the static autoBattle flag, which otherwise stays set for later code
 * in the same JVM.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.FightScreen;
import unnamed.GameState;
import unnamed.KeyValueMap;
import unnamed.Part;

/**
 * The battle of the shipped scripts (fight.txt), offered on the world map's region 村外野地
 * (declined once, then accepted).
 * Round 1: skill refusals, attack with target choice (3602), chat, the partner's time runs out
 * (3619), playback. Round 2: the charging potion refused, hot key 6, auto battle (3618), won,
 * close (3614).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Set by a_ and shared by every later test.
     */
    private static FightScreen fight;

    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
    }

    private static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class's own fields, not inherited ones, and
        // throws NoSuchFieldException for any other name.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void waitState(final int state) throws Exception {
        GameRun.waitFor("battle state " + state, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The int field comes back boxed as an Integer.
                return ((Integer) get(fight, "state")).intValue() == state;
            }
        });
    }

    private static Part unit(String key) throws Exception {
        // Keys look like "1:1" or "3:30001", as used in e_.
        return (Part) ((KeyValueMap) get(fight, "unitMap")).get(key);
    }

    private static boolean sent(String... parts) {
        for (String line : GameRun.stub.log()) {
            // With no parts, all stays true, so any logged line counts as a match.
            boolean all = true;
            for (String p : parts) {
                all &= line.contains(p);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_theWorldMapsWildRegionOffersTheBattle() throws Exception {
        // Logs in as test01, picks the server and the first character, and waits for the world.
        Forms.mainMenu();
        GameRun.key(-6);
        Forms.shown("登录游戏");
        Forms.type("test01", "123456");
        Forms.press("确定");
        Forms.top(unnamed.MailSendRequest.class);
        GameRun.key(-6);
        Forms.top(unnamed.CharacterSelectScene.class);
        GameRun.key(-5, -5);
        Forms.top(GameState.class);
        GameRun.key(-6, -2, -2, -2, -2, -2, -2, -2, -2, -5); // 地图
        Forms.top(unnamed.MapScene.class);
        GameRun.key(-6, -2, -2, -5); // 村外野地
        Forms.top(Dialog.class);
        GameRun.key(-7); // decline: no battle
        // Declining still sends 3607, with false.
        GameRun.waitForFrame("recv type=3 id=3607 bool false");
        Forms.top(unnamed.MapScene.class);
        GameRun.key(-6, -2, -2, -5);
        Forms.top(Dialog.class);
        GameRun.key(-6); // accept
        fight = Forms.top(FightScreen.class);
        assertTrue(sent("recv type=3 id=3607 bool true"));
        // State 1 is the one the later tests return to between commands.
        assertEquals(1, get(fight, "state"));
        assertEquals("野外遭遇", get(fight, "banner"));
        assertEquals(4, ((KeyValueMap) get(fight, "unitMap")).values().length);
        // The auto timer is set to a moment in the future.
        assertTrue((Long) get(fight, "autoTimer") > System.currentTimeMillis());
    }

    @Test
    public void b_skillsAndTheUnreadySpecialAreRefused() throws Exception {
        GameRun.key(55); // hot key 7: special -2, not ready
        GameRun.key(-5); // the skill button
        waitState(7);
        // The three skills are refused in list order, each with its own message. -2 moves down, -5
        // tries the skill, and -7 closes the message.
        String[] texts = {"MP不足！", "HP不足！", "技能冷却中！"};
        for (String text : texts) {
            GameRun.key(-2, -5);
            assertEquals(text, Forms.text(Forms.top(Dialog.class)));
            GameRun.key(-7);
        }
        // Leaving the skill list returns to state 1 with no attack frame sent.
        GameRun.key(-7);
        waitState(1);
        assertFalse(sent("id=3602"));
    }

    @Test
    public void c_attackWithTwoEnemiesLetsTheArrowsChooseTheTarget() throws Exception {
        GameRun.key(-4, -4, -4, -5); // the attack button
        waitState(4);
        GameRun.key(-7); // back out: nothing sent
        waitState(1);
        GameRun.key(-5);
        waitState(4);
        // The down arrow moves the target to the other enemy.
        long first = ((Part) get(fight, "selectedUnit")).id;
        GameRun.key(-2);
        long chosen = ((Part) get(fight, "selectedUnit")).id;
        assertNotEquals(first, chosen);
        assertFalse(sent("id=3602"));
        GameRun.key(-5);
        // The attack frame ends with the target chosen by the arrow.
        GameRun.waitForFrame("recv type=3 id=3602 int 1094795585 byte 1 byte 1 byte 1 long " + chosen);
        waitState(2);
    }

    @Test
    public void d_key0OpensChannelChat() throws Exception {
        // Key 48 is the digit 0.
        GameRun.key(48);
        javax.microedition.lcdui.Form chat = Forms.shown("频道发言");
        // getCommands is reached by reflection, and the form's 取消 is then fired straight on the
        // form's own listener.
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(chat)) {
            if ("取消".equals(((javax.microedition.lcdui.Command) c).getLabel())) {
                ((javax.microedition.lcdui.CommandListener) chat).commandAction((javax.microedition.lcdui.Command) c, chat);
            }
        }
        Forms.top(FightScreen.class);
    }

    @Test
    public void e_timeoutSends3619AndTheRoundPlaysBack() throws Exception {
        // No key is pressed: the round's time runs out and 3619 goes out by itself.
        GameRun.waitForFrame("recv type=3 id=3619 int 1094795585");
        // State 5 is the playback, followed by the return to 1.
        waitState(5);
        waitState(1);
        // These values come from the round the stub played back.
        assertEquals(20, unit("1:1").hp);
        assertEquals(35, unit("3:30001").mp);
        assertFalse(sent("id=1111"));
    }

    @Test
    public void f_theStillChargingPotionIsRefused() throws Exception {
        GameRun.key(-4, -4, -5); // the item button
        waitState(6);
        // Kept so the refusal dialog can be told apart from the item list.
        Object items = get(fight, "itemDialog");
        GameRun.key(-5); // 小红药: round 1's potion is charging
        assertTrue(GameRun.top() instanceof Dialog);
        assertNotEquals(items, GameRun.top());
        GameRun.key(-7); // the refusal closes, the item list stays
        // Closing the refusal leaves the same item list on top.
        assertEquals(items, GameRun.top());
        GameRun.key(-7);
        waitState(1);
    }

    @Test
    public void g_hotKeyAutoBattleResultAndClose() throws Exception {
        GameRun.key(54); // hot key 6: the player's special -1
        // Hot key 6 sends an attack frame with byte 5.
        GameRun.waitForFrame("recv type=3 id=3602 int 1111638594 byte 5 byte 1");
        waitState(2);
        GameRun.key(-7); // auto battle in the partner's turn
        GameRun.waitForFrame("recv type=3 id=3618 int 1111638594");
        // State 8 is the result, and the battle must be won.
        waitState(8);
        assertEquals(true, get(fight, "isWon"));
        GameRun.waitForFrame("recv type=3 id=3614");
        Forms.top(GameState.class);
        // Reset so the static flag does not carry over.
        FightScreen.autoBattle = false;
    }
}
