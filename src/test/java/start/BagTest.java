/*
 * Checks the bag against the stub's item list in one world session, in name order. Each test
 * starts from the cursor position and item changes the previous one left. Actions are checked by
 * the frame the stub receives. The local item records are polled with waitFor, because the new
 * label, position or amount only appears once the server's answer has been applied to GameData.
 */
package start;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameData;
import unnamed.ItemOwnership;

/** The bag lists the items the server sends, equips (5005), uses (5002) and drops (5003) them, with the server's new attributes (5013), and 比较. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    @Test
    public void a_equipChangesTheItemsRecordAndName() throws Exception {
        GameRun.key(-6, -2, -2, -2, -5); // 背包
        // The bag opens in mode 0.
        assertEquals(0, Forms.top(ItemOwnership.class).mode);
        // Before equipping, the sword's label has no suffix.
        assertEquals("铁剑", GameData.getInstance().findItem(8002L).label);
        GameRun.key(-2, -5, -5); // 铁剑, 装备
        GameRun.waitForFrame("recv type=3 id=5005 byte 0 long 8002");
        // Both the label and position 1 must change before the wait ends.
        GameRun.waitFor("the equipped sword", new Callable<Boolean>() {
            public Boolean call() {
                return "铁剑（已装备）".equals(GameData.getInstance().findItem(8002L).label)
                        && GameData.getInstance().findItem(8002L).position == 1;
            }
        });
    }

    @Test
    public void b_useTakesOneAndShowsTheServersText() throws Exception {
        // Up from the sword selects 小还丹.
        GameRun.key(-1, -5, -5); // 小还丹, 使用
        GameRun.waitForFrame("recv type=3 id=5002 long 8001");
        assertEquals("你使用了小还丹，生命恢复100点。", Forms.text(Forms.top(Dialog.class)));
        GameRun.waitFor("one used", new Callable<Boolean>() {
            public Boolean call() {
                // The used item's amount must drop to 4.
                return GameData.getInstance().findItem(8001L).amount == 4;
            }
        });
    }

    @Test
    public void c_dropTakesTheItemOutOrShowsTheRefusal() throws Exception {
        Forms.top(ItemOwnership.class);
        GameRun.key(-2, -2, -5, -2, -5); // 回城卷, 丢弃
        GameRun.waitForFrame("recv type=3 id=5003 long 8003");
        assertEquals("丢弃成功", Forms.text(Forms.top(Dialog.class)));
        GameRun.waitFor("the scroll gone", new Callable<Boolean>() {
            public Boolean call() {
                // A dropped item is gone from GameData altogether, so findItem returns null.
                return GameData.getInstance().findItem(8003L) == null;
            }
        });
        // Closing the message returns to the bag.
        GameRun.key(-5);
        Forms.top(ItemOwnership.class);
        GameRun.key(-5, -2, -5); // 传送术卷轴 (now third), 丢弃
        GameRun.waitForFrame("recv type=3 id=5003 long 4001");
        // The refusal text is the server's; this test does not check whether the item is still
        // held.
        assertEquals("任务物品不能丢弃！", Forms.text(Forms.top(Dialog.class)));
    }

    @Test
    public void d_compareShowsTheWornEquipmentBesideOrTheRefusal() throws Exception {
        GameRun.key(-5);
        Forms.top(ItemOwnership.class);
        GameRun.key(-2, -5, -2, -5); // 木剑 (last), 比较: 铁剑 is worn in its place
        // The dialog pairs each value of the chosen item with that of the worn item, joined by " |
        // ".
        assertEquals("木剑 | 铁剑（已装备）数量：1 | 1标记：1 | 1位置：0 | 1", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5);
        Forms.top(ItemOwnership.class);
        GameRun.key(-1, -1, -5, -2, -5); // 铁剑, 比较: nothing else is worn there
        // With only the sword itself in that place, there is nothing to compare against.
        assertEquals("该位置没有可比较的装备！", Forms.text(Forms.top(Dialog.class)));
    }
}
