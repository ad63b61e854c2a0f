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

/** Issue 6, job 1: the bag lists the items the server sends, equips one (5005) and shows its new attributes (5013). */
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
        assertEquals(0, Forms.top(ItemOwnership.class).mode);
        assertEquals("铁剑", GameData.getInstance().findItem(8002L).label);
        GameRun.key(-2, -5, -5); // 铁剑, 装备
        GameRun.waitForFrame("recv type=3 id=5005 byte 0 long 8002");
        GameRun.waitFor("the equipped sword", new Callable<Boolean>() {
            public Boolean call() {
                return "铁剑（已装备）".equals(GameData.getInstance().findItem(8002L).label)
                        && GameData.getInstance().findItem(8002L).position == 1;
            }
        });
    }

    @Test
    public void b_aRefusedItemShowsTheServersText() throws Exception {
        GameRun.key(-2, -5, -5); // 回城卷, 装备
        assertEquals("该物品无法装备！", Forms.text(Forms.top(Dialog.class)));
    }
}
