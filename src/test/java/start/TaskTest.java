/*
 * Drives the running client through the task screens with key presses and checks the results
 * against the stub server's logged frames and the client's shared game data. The two tests run in
 * name order because the second starts from whatever screen the first left open. The first
 * abandons one of two listed tasks; the second opens the task pool from an NPC and reads a daily
 * task's steps.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.ItemOwnership;
import unnamed.TaskManager;

/** The task list (7254), abandoning a task (7252), the task pool (7255) and the hints (7256). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    @Test
    public void a_aTaskIsAbandoned() throws Exception {
        GameRun.key(-6, -2, -2, -2, -2, -5); // 任务
        Forms.top(TaskManager.class);
        assertEquals(2, GameData.taskList.size());
        GameRun.key(-5, -2, -5); // 初入江湖: its steps, then 放弃任务
        GameRun.waitForFrame("recv type=3 id=7252 long 501");
        assertEquals("成功放弃任务！", Forms.text(Forms.top(Dialog.class)));
        // The abandon's answer removes exactly one task, so the list drops from two to one.
        assertEquals(1, GameData.taskList.size());
    }

    @Test
    public void b_thePoolHasItsTabsAndTurnsTheHintsOn() throws Exception {
        // The right key is pressed until the world screen is on top, closing the dialog and task
        // screens the first test left, however many there are.
        while (!(GameRun.top() instanceof GameState)) {
            GameRun.key(-7);
        }
        ServiceTest.npc(13); // 任务池
        ItemOwnership pool = Forms.top(ItemOwnership.class);
        assertEquals(17, pool.mode);
        assertTrue(GameState.hintEnabled);
        GameRun.key(-4, -5); // 日常: 每日除害's steps
        assertEquals("1.野狼 0/10", Forms.text(Forms.top(Dialog.class)));
    }
}
