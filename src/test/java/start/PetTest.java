/*
 * Exercises the pet screens in one world session, with tests running in name order and sharing
 * state. a_ renames the first pet to 雪球, which c_ and d_ then pick by that name, and d_ reads the
 * statuses kept in GameData's pets list. Screens are checked through their mode numbers and the
 * text of the dialog on top, and server traffic through the stub's frame log.
 */
package start;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameData;
import unnamed.GameFormScreen;
import unnamed.GameState;
import unnamed.ItemOwnership;
import unnamed.MailSendRequest;
import unnamed.MenuItem2;

/**
 * The pets (9030) listed by 魔宠, viewed and renamed (form 21, 9026), fused (9017), sent with a mail (7205) and a
 * chat line (7301); 出战 (9031) accepted for one, refused for the other, and fusion leaves out the one in battle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    @Test
    public void a_theListViewsAndRenamesAPet() throws Exception {
        GameRun.key(-6, -2, -5); // 魔宠
        assertEquals(11, Forms.top(ItemOwnership.class).mode);
        // The list holds two pets, the two that b_ later fuses.
        assertEquals(2, GameData.getInstance().pets.size());
        GameRun.key(-5);
        assertEquals("查看 出战 改名 返回 ", MailTest.menu());
        GameRun.key(-5);
        assertEquals("小白：雪狐，等级5。", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5);
        Forms.top(ItemOwnership.class);
        GameRun.key(-5, -2, -2, -5); // 改名
        Forms.shown("");
        // An empty name is refused by a ticker on the form, and the form stays open for the next
        // try.
        Forms.type("");
        Forms.press("确定");
        assertEquals("输入的昵称不能为空!请重新输入!", Forms.ticker());
        Forms.type("管理员");
        Forms.press("确定");
        // A name the client accepts is still sent; the refusal comes back in the server's answer
        // to 9026 and shows as a ticker.
        GameRun.waitForFrame("recv type=3 id=9026 long 9101 \"管理员\"");
        assertEquals("名字中含有非法字符！", Forms.ticker());
        Forms.type("雪球");
        Forms.press("确定");
        GameRun.waitForFrame("recv type=3 id=9026 long 9101 \"雪球\"");
        assertEquals("改名成功！", Forms.text(Forms.top(Dialog.class)));
        // The renamed pet's label in the shared list is updated as well.
        assertEquals("雪球", ((MenuItem2) GameData.getInstance().pets.get(0)).label);
        GameRun.key(-5, -7);
    }

    @Test
    public void b_fusionSendsTheTwoChosenPets() throws Exception {
        ServiceTest.npc(10); // 魔宠合成
        assertEquals(26, Forms.top(ItemOwnership.class).mode);
        GameRun.key(-5); // the main pet
        assertEquals("请选择参与合成的副宠", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5);
        Forms.top(ItemOwnership.class);
        GameRun.key(-2, -5); // the second pet
        assertEquals("确定合成魔宠？", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-6);
        // The main pet's id comes first, then the second pet's.
        GameRun.waitForFrame("recv type=3 id=9017 int 9101 int 9102");
        assertEquals("合成成功！", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5);
        Forms.top(ItemOwnership.class);
        GameRun.key(-7);
    }

    @Test
    public void c_aPetGoesWithAMailAndAChatLine() throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-7, -2, -2, -2, -2, -2, -5); // 交互, 邮件列表
        GameRun.waitForFrame("recv type=3 id=7201");
        Forms.top(MailSendRequest.class);
        GameRun.key(-5, -2, -5); // 欢迎来到游戏's menu: 写新邮件
        Forms.shown("写信件");
        Forms.type("青云", "送你魔宠", "好好养");
        Forms.press("确定");
        Forms.top(MailSendRequest.class);
        GameRun.key(-6, -2, -2, -5); // 添加魔宠
        assertEquals(19, Forms.top(MailSendRequest.class).mode);
        GameRun.key(-5, -5); // 雪球, 添加
        assertEquals("雪球", GameState.mailInfo.attachment.label);
        GameRun.key(-6, -5); // 立即发送
        GameRun.waitForFrame("recv type=3 id=7205 \"青云\" \"送你魔宠\" \"好好养\" int 9101");
        assertEquals(5, Forms.top(MailSendRequest.class).mode); // once the sent note times out
        GameRun.key(-7);
        Form chat = ChatTest.open();
        ChatTest.command("添加魔宠");
        // The same pet picker as the one opened from the mail, opened this time from the chat
        // form, shows under its own mode.
        assertEquals(20, Forms.top(MailSendRequest.class).mode);
        GameRun.key(-2, -5, -5); // 阿黄, 添加
        Forms.shown("频道发言");
        // The chosen pet's name appears in the chat form's attachment line, ended by a newline.
        assertEquals("阿黄\n", GameFormScreen.attachInfo.getText());
        ((TextField) chat.get(0)).setString("看我的魔宠");
        ChatTest.command("立即发送");
        // area channel 0, pet category 100, id 9102, its code
        GameRun.waitForFrame("recv type=3 id=7301 hex: 00 64 00 00 00 00 00 00 23 8e 00 00 00 01 30");
    }

    @Test
    public void d_aPetGoesToBattleAndFusionLeavesItOut() throws Exception {
        // Pops screens until the world is on top, however many c_ left open.
        while (!(GameRun.top() instanceof GameState)) {
            GameRun.key(-7);
        }
        GameRun.key(-6, -2, -5); // 魔宠
        GameRun.key(-5, -2, -5); // 雪球: 出战
        GameRun.waitForFrame("recv type=3 id=9031 long 9101");
        assertEquals("出战成功！", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5, -2, -5, -2, -5); // 阿黄: 出战, refused
        GameRun.waitForFrame("recv type=3 id=9031 long 9102");
        assertEquals("魔宠体力不足，不能出战！", Forms.text(Forms.top(Dialog.class)));
        // Only the pet whose 出战 was accepted has status 1; the refused one stays 0.
        assertEquals(1, ((MenuItem2) GameData.getInstance().pets.get(0)).status);
        assertEquals(0, ((MenuItem2) GameData.getInstance().pets.get(1)).status);
        GameRun.key(-5, -7);
        ServiceTest.npc(10); // 魔宠合成: only 阿黄 is offered
        // With 雪球 in battle only one pet is offered, so fusion is refused with a dialog instead of
        // opening the picker.
        assertEquals("魔宠数量不足,不能进行合成", Forms.text(Forms.top(Dialog.class)));
    }
}
