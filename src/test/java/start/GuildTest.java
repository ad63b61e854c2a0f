/*
 * These tests drive the guild features through the real menus, in name order, against one scripted
 * server. Every step relies on the state left by the steps before it. The first test creates the
 * guild and waits for `GameData.guildStatus` to reach 3, and the last test dissolves it and waits
 * for 0. Each action is checked by waiting for the exact request frame in the server's log, and
 * where needed for the dialog or ticker that follows. `guildMenu`, `member` and `option` are
 * shared helpers; `option` is also used by the rankings tests.
 */
package start;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.ItemOwnership;
import unnamed.MailSendRequest;

/**
 * The guild (create, info, members and their ranks, diplomacy, announcement, war bid,
 * invite, transfer, dissolve) and, from the member menu, private chat and add friend.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    /** 公会 in the game menu: the guild menu once in a guild. */
    static void guildMenu(int downs) throws Exception {
        Forms.top(GameState.class);
        // Left soft key opens the game menu, seven downs reach 公会, and fire opens it.
        GameRun.key(-6, -2, -2, -2, -2, -2, -2, -2, -5);
        // A negative `downs` presses nothing, so `guildMenu(-1)` sends the same keys as
        // `guildMenu(0)`.
        for (int i = 0; i < downs; i++) {
            GameRun.key(-2);
        }
        GameRun.key(-5);
    }

    /** The member list (7411): 剑心 (leader), 青云; the menu of the row, then downs and fire. */
    static MailSendRequest member(int row, int downs) throws Exception {
        MailSendRequest list = Forms.top(MailSendRequest.class);
        // The cursor is set on the list itself rather than reached with keys, then fire opens that
        // row's menu.
        list.setCursor(row);
        GameRun.key(-5);
        for (int i = 0; i < downs; i++) {
            GameRun.key(-2);
        }
        GameRun.key(-5);
        return list;
    }

    /** 帮助, 基本玩法: the server's option list (items.txt); the option after the downs. */
    static void option(int downs) throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-6, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5, -2, -2, -2, -5);
        // Waits for the request for option list 10003 to be answered. The pause lets the list be
        // drawn before the downs, which would otherwise move an older screen.
        GameRun.waitForFrame("recv type=3 id=2001 int 10003");
        Thread.sleep(500);
        for (int i = 0; i < downs; i++) {
            GameRun.key(-2);
        }
        GameRun.key(-5);
    }

    @Test
    public void a_createRefusesAnEmptyNameThenMakesTheLeader() throws Exception {
        // Without a guild, the menu entry opens the server's create form instead of the guild
        // menu.
        guildMenu(-1); // no guild yet: the server's create form (7424 -> mode 14)
        Forms.shown("创建公会");
        ChatTest.command("确定");
        assertEquals("公会名称不能为空，请返回修改!", Forms.ticker());
        Forms.type("青龙会");
        ChatTest.command("确定");
        GameRun.waitForFrame("recv type=3 id=7402 \"青龙会\"");
        GameRun.waitFor("the leader", new Callable<Boolean>() {
            public Boolean call() {
                return GameData.guildStatus == 3;
            }
        });
    }

    @Test
    public void b_infoThenMembersPromotedAndDemoted() throws Exception {
        guildMenu(0); // 公会信息 (40159 -> 7410)
        GameRun.waitForFrame("recv type=3 id=2001 int 40159");
        Forms.top(MailSendRequest.class);
        GameRun.key(-7);
        guildMenu(1); // 公会成员 (7411)
        // The same menu position is pressed twice: once `role` is 2, that entry sends 7409 (取消权限)
        // instead of 7408.
        member(1, 5); // 青云: 设置权限
        GameRun.waitForFrame("recv type=3 id=7408 long 20002");
        GameRun.waitFor("青云 an officer", new Callable<Boolean>() {
            public Boolean call() {
                return MailSendRequest.selectedMember.role == 2;
            }
        });
        member(1, 5); // 取消权限
        GameRun.waitForFrame("recv type=3 id=7409 long 20002");
    }

    @Test
    public void c_memberMenuPrivateChatAndAddFriend() throws Exception {
        member(1, 1); // 密语: to the member's name
        assertEquals("接收人:青云", ((javax.microedition.lcdui.StringItem) Forms.shown("私聊发言").get(0)).getText());
        Forms.type("你好");
        ChatTest.command("立即发送");
        // The whole payload is checked byte for byte, not just the id.
        GameRun.waitForFrame("recv type=3 id=7301 hex: 02 00 00 00 00 00 00 4e 22 ff 00 00 00 06 e4 bd a0 e5 a5 bd");
        member(1, 3); // 加为好友 (mode 10 -> 2102)
        Forms.shown("添加好友");
        Forms.type("剑心");
        ChatTest.command("确定");
        // Adding one's own name is refused on the phone, with only a ticker and no request.
        assertEquals("你不能添加自己为好友,请重新输入!", Forms.ticker());
        // `type` fills the first text field again, since the form stays shown after each refusal.
        Forms.type("无名"); // refused: the form stays for another name
        ChatTest.command("确定");
        GameRun.waitForFrame("recv type=3 id=2102 \"无名\"");
        assertEquals("该玩家不存在！", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5);
        Forms.shown("添加好友");
        Forms.type("青云");
        ChatTest.command("确定");
        assertEquals("已将青云加为好友。", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5);
        Forms.top(MailSendRequest.class);
        // 青云 is already in a party, so the server refuses the invite with a dialog.
        member(1, 4); // 邀请组队 (7502), refused
        GameRun.waitForFrame("recv type=3 id=7502 long 20002");
        assertEquals("对方已经在队伍中！", Forms.text(Forms.top(Dialog.class)));
        member(1, 6); // 强制离会
        GameRun.waitForFrame("recv type=3 id=7407 long 20002");
        GameRun.key(-7);
    }

    @Test
    public void d_diplomacyAndAnnouncement() throws Exception {
        guildMenu(2); // 公会外交 (7419): 白虎堂 is neutral
        Forms.top(ItemOwnership.class);
        GameRun.key(-5, -2, -2, -5); // 设为同盟
        GameRun.waitForFrame("recv type=3 id=7420 byte 0 \"白虎堂\" byte 1");
        Forms.top(ItemOwnership.class);
        GameRun.key(-5, -2, -5); // 输入公会名设置 (mode 15)
        Form f = Forms.shown("主动设置");
        Forms.type("朱雀门");
        ((ChoiceGroup) f.get(2)).setSelectedIndex(2, true);
        ChatTest.command("确定");
        GameRun.waitForFrame("recv type=3 id=7420 byte 0 \"朱雀门\" byte 2");
        Forms.top(ItemOwnership.class);
        GameRun.key(-7);
        guildMenu(3); // 公告板 (7426), 写公告 (mode 18)
        Forms.top(MailSendRequest.class);
        GameRun.key(-5, -5);
        Forms.shown("写公告");
        // An empty announcement is refused on the phone before any 7425 request.
        ChatTest.command("确认修改");
        assertEquals("公会公告内容不能为空，请重新输入!", Forms.ticker());
        Forms.type("周六公会战");
        ChatTest.command("确认修改");
        GameRun.waitForFrame("recv type=3 id=7425 \"周六公会战\"");
        assertEquals("公告修改成功！", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-6);
        Forms.top(MailSendRequest.class);
        GameRun.key(-7);
    }

    @Test
    public void e_warBidInviteAndTransferFromTheServer() throws Exception {
        option(5); // 公会战报名 (40191 -> 7421 -> mode 16)
        Forms.shown("公会战暗拍报名");
        Forms.type("50");
        ChatTest.command("确定");
        // 50 is below the floor of 100, so nothing is sent; 150 then goes out as an int.
        assertEquals("你输入的价格不能低于100", Forms.ticker());
        Forms.type("150");
        ChatTest.command("确定");
        GameRun.waitForFrame("recv type=3 id=7423 int 150");
        option(7); // 公会邀请 (7513): the left key joins (7514 b 1)
        // The invite question comes from the server, so the test waits for 7513 to be sent and for
        // the dialog to draw before answering.
        GameRun.waitForFrame("send type=3 id=7513");
        Thread.sleep(500);
        GameRun.key(-6);
        GameRun.waitForFrame("recv type=3 id=7514 byte 1");
        option(8); // 会长转让 (7404): the right key takes over (7405 b 0)
        GameRun.waitForFrame("send type=3 id=7404");
        Thread.sleep(500);
        GameRun.key(-7);
        GameRun.waitForFrame("recv type=3 id=7405 byte 0");
    }

    @Test
    public void f_dissolve() throws Exception {
        guildMenu(1);
        // Row 0 is the player's own row, where the first entry dissolves the guild.
        member(0, 0); // 剑心's own row: 解散公会
        GameRun.waitForFrame("recv type=3 id=7403");
        GameRun.waitFor("no guild", new Callable<Boolean>() {
            public Boolean call() {
                return GameData.guildStatus == 0;
            }
        });
    }
}
