/*
 * Drives the shops from the world screen in name order within one session. Every test after a_
 * first presses the right key until the world is on top, so it does not depend on how far the one
 * before got. The stub is scripted only for the buy answer; the slot amounts checked come back
 * from the stub's answers into GameData.
 */
package start;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameData;
import unnamed.ItemOwnership;

/**
 * The shop list (6003), a shop's items (6001), buying an amount (6002) and selling
 * (6012, 6010); the game-point shop's buys (6002, 6020) and 快速充值 (platform 1/6).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    @BeforeClass
    public static void start() throws Exception {
        // A successful purchase: b 1, S text, b slot (1-based, from the role list's slots), i amount.
        GameRun.start("on 3 6002\nsend 3 6002\n byte 1\n string 购买成功！\n byte 1\n int 90\n");
        RoleTest.enterWorld();
    }

    @Test
    public void a_buyingFromAShopSetsTheSlotsAmount() throws Exception {
        GameRun.key(-6, -1, -1, -1, -1, -5, -2, -5); // 商店, 金币商店
        GameRun.waitForFrame("recv type=3 id=6003 hex: 01");
        assertEquals(3, Forms.top(ItemOwnership.class).mode);
        GameRun.key(-5); // 杂货店
        GameRun.waitForFrame("recv type=3 id=6001 hex: 01");
        assertEquals(4, Forms.top(ItemOwnership.class).mode);
        GameRun.key(-5, -5); // 小还丹, 购买: the amount 1 changed to 3
        Forms.top(unnamed.NumericInput.class);
        // Key 51 types the character '3'.
        GameRun.key(-3, 51, -5);
        GameRun.waitForFrame("recv type=3 id=6002 hex: 01 00 00 00 00 00 00 0b b9 00 03");
        assertEquals("购买成功！", Forms.text(Forms.top(Dialog.class)));
        // The scripted answer names slot 1 and amount 90; slots are counted from 1, so the amount
        // lands in slots[0].
        assertEquals(90, GameData.slots[0].amount);
    }

    @Test
    public void b_sellingAsksToConfirmThenSells() throws Exception {
        // Pops screens until the world is on top, however many a_ left open.
        while (!(GameRun.top() instanceof unnamed.GameState)) {
            GameRun.key(-7);
        }
        ServiceTest.npc(5); // 出售
        GameRun.key(-5, -5); // 小还丹, 出售
        GameRun.waitForFrame("recv type=3 id=6012 long 8001");
        Forms.top(Dialog.class);
        GameRun.key(-6);
        // The sale itself goes out only after the confirm; the 6012 before it brought up the
        // confirmation.
        GameRun.waitForFrame("recv type=3 id=6010 long 8001 short 2 byte 0");
        assertEquals("出售成功，获得10金币。", Forms.text(Forms.top(Dialog.class)));
        assertEquals(110, GameData.slots[0].amount);
    }

    @Test
    public void c_theGamePointShopBuysByPointsOrByPhoneBillUnpaid() throws Exception {
        while (!(GameRun.top() instanceof unnamed.GameState)) {
            GameRun.key(-7);
        }
        GameRun.key(-6, -1, -1, -1, -1, -5, -5); // 商店, 游戏点商店
        GameRun.waitForFrame("recv type=3 id=6003 hex: 00");
        GameRun.key(-5); // 游戏点商城 (type 0)
        GameRun.waitForFrame("recv type=3 id=6001 hex: 03");
        GameRun.key(-5); // 大还丹
        // The point shop's items offer two ways to pay, phone bill listed first.
        assertEquals("话费购买", Forms.top(unnamed.InputDialog.class).getItems()[0].label);
        GameRun.key(-2, -5, -5); // 点数购买, amount 1
        // Buying by points uses the same 6002 request as the gold shop, with a first byte of 00
        // instead of 01.
        GameRun.waitForFrame("recv type=3 id=6002 hex: 00 00 00 00 00 00 00 0c 1d 00 01");
        assertEquals("购买成功！", Forms.text(Forms.top(Dialog.class)));
        Forms.top(ItemOwnership.class);
        GameRun.key(-5, -5, -5); // 大还丹, 话费购买, amount 1
        // Buying by phone bill is a separate request, answered as not paid.
        GameRun.waitForFrame("recv type=3 id=6020 byte 0 long 3101 short 1");
        assertEquals("话费支付未完成，未扣费。", Forms.text(Forms.top(Dialog.class)));
    }

    @Test
    public void d_quickRechargeIsTheRechargeFormAnsweredUnpaid() throws Exception {
        while (!(GameRun.top() instanceof unnamed.GameState)) {
            GameRun.key(-7);
        }
        GameRun.key(-6, -1, -1, -1, -1, -5, -2, -2, -5); // 商店, 快速充值
        GameRun.waitForFrame("recv type=1 id=6");
        Forms.shown("充值");
        Forms.type("1234567890", "888888");
        Forms.press("提交");
        GameRun.waitForFrame("recv type=1 id=20001", "( \"卡号\" \"1234567890\" )");
        assertEquals("充值未成功：支付未完成，未扣费。", Forms.text(Forms.top(Dialog.class)));
    }
}
