package start;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameState;
import unnamed.InputDialog;
import unnamed.ItemOwnership;

/** Each item service of the NPC's dialog (40xxx codes) opens its screen and sends its request (pet fusion: PetTest), and 取回 beside 存入. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    /** 帮助 (3 ups), 商店介绍: the stand-in's NPC dialog (14 numbered options); then option i. */
    static void npc(int i) throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-6);
        Forms.top(InputDialog.class);
        GameRun.key(-1, -1, -1, -5);
        GameRun.waitFor("the topic menu", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.top() instanceof InputDialog && ((InputDialog) GameRun.top()).getItems()[0].label.equals("求助客服");
            }
        });
        GameRun.key(-2, -2, -5);
        Forms.top(Dialog.class);
        if (i < 9) {
            GameRun.key(49 + i);
            return;
        }
        for (int k = i; k < 14; k++) {
            GameRun.key(-1);
        }
        GameRun.key(-5);
    }

    @Test
    public void a_servicesSendTheirRequestAndTheConfirmedOneItsItem() throws Exception {
        int[] modes = { 1, 5, 16, 15, 14, 6, 29, 30, 31, 32 }; // 存入 锻造 精炼 附魔 升级 出售 打孔 镶嵌 绑定 解绑
        for (int i = 0; i < modes.length; i++) {
            npc(i);
            assertEquals(modes[i], Forms.top(ItemOwnership.class).mode);
            GameRun.key(-5); // 小还丹
            Forms.top(InputDialog.class);
            GameRun.key(-5); // the service
            GameRun.waitForFrame(modes[i] == 6 ? "recv type=3 id=6012 long 8001" : "recv type=3 id=5005 byte " + modes[i] + " long 8001");
            Forms.top(Dialog.class);
            GameRun.key(-7); // the confirmation
            Forms.top(ItemOwnership.class);
            GameRun.key(-7);
        }
        npc(1); // 锻造, confirmed this time
        Forms.top(ItemOwnership.class);
        GameRun.key(-5);
        Forms.top(InputDialog.class);
        GameRun.key(-5);
        Forms.top(Dialog.class);
        GameRun.key(-6);
        GameRun.waitForFrame("recv type=3 id=9021 int 8001 int 5");
        assertEquals("操作成功！", Forms.text(Forms.top(Dialog.class)));
    }

    @Test
    public void c_theStoreListsTheStoredItemsBesideTheBagToRetrieve() throws Exception {
        GameRun.key(-6); // the last dialog
        npc(0); // 存入物品: its 2001 brings the stored items (6011)
        GameRun.waitForFrame("recv type=3 id=2001 int 40010");
        assertEquals(1, Forms.top(ItemOwnership.class).mode);
        GameRun.key(-4, -5); // the 仓库 tab, 大还丹
        assertEquals("取回", Forms.top(InputDialog.class).getItems()[0].label);
        GameRun.key(-5);
        GameRun.waitForFrame("recv type=3 id=5005 byte 2 long 8101");
        Forms.top(Dialog.class);
    }
}
