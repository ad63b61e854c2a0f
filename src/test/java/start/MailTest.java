/*
 * These tests drive the mail screens in name order, starting from the world entered by
 * `RoleTest.enterWorld` with three mails held by the server. Each test acts on the list and cursor
 * the previous one left. Results are checked through the request frame in the server log, the
 * result dialog and the size of `GameData.mailList`. `menu` turns the popup's labels into one
 * string, so a whole menu can be compared at once.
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
import unnamed.InputDialog;
import unnamed.MailSendRequest;
import unnamed.MenuItem2;

/** Mail list, read, take, return, delete, write with an attachment, and the badge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    static String menu() throws Exception {
        StringBuilder b = new StringBuilder();
        for (MenuItem2 m : Forms.top(InputDialog.class).getItems()) {
            // Each label is followed by a space, so the expected strings end with one.
            b.append(m.label).append(' ');
        }
        return b.toString();
    }

    @Test
    public void a_badgeThenTheList() throws Exception {
        // The badge is already set on entering the world, before the list is ever opened.
        assertTrue(GameState.hasMailBadge);
        assertEquals(1, GameState.mailBadge);
        GameRun.key(-7, -2, -2, -2, -2, -2, -5); // 交互, 邮件列表
        assertEquals(5, Forms.top(MailSendRequest.class).mode);
        assertEquals(3, GameData.mailList.size());
    }

    @Test
    public void b_aPaidMailIsReturnedASystemMailsAttachmentTaken() throws Exception {
        // The third mail is a paid one, so its row menu lacks 删除邮件.
        GameRun.key(-2, -2, -5); // 出售铁剑 (paid): the menu has no 删除邮件
        assertEquals("阅读邮件 回复邮件 写新邮件 删除已读 删除全部 返回 ", menu());
        GameRun.key(-5);
        GameRun.waitForFrame("recv type=3 id=7202 long 803");
        // Mode 10 is the opened mail, reached after the 7202 read request.
        assertEquals(10, Forms.top(MailSendRequest.class).mode);
        GameRun.key(-6);
        assertEquals("回复邮件 提取附件 查看附件 退回邮件 返回 ", menu());
        GameRun.key(-2, -2, -2, -5);
        GameRun.waitForFrame("recv type=3 id=7207 long 803");
        assertEquals("成功退回!", Forms.text(Forms.top(Dialog.class)));
        // Returning the mail removes it from the phone's list, leaving 2 of 3.
        assertEquals(2, GameData.mailList.size());
        Forms.top(MailSendRequest.class);
        // Up moves the cursor to the first mail, then fire opens its menu and fire again reads it.
        GameRun.key(-1, -5, -5); // 欢迎来到游戏 (system): read
        GameRun.waitForFrame("recv type=3 id=7202 long 801");
        Forms.top(MailSendRequest.class);
        GameRun.key(-6);
        assertEquals("提取附件 查看附件 删除邮件 返回 ", menu());
        GameRun.key(-5);
        GameRun.waitForFrame("recv type=3 id=7203 long 801");
        assertEquals("提取成功！附件已经放入背包！", Forms.text(Forms.top(Dialog.class)));
    }

    @Test
    public void c_theReadMailIsDeleted() throws Exception {
        Forms.top(MailSendRequest.class);
        GameRun.key(-6);
        // With the attachment taken, the menu for this mail shrinks to deleting it or going back.
        assertEquals("删除邮件 返回 ", menu());
        GameRun.key(-5);
        GameRun.waitForFrame("recv type=3 id=7204 long 801");
        assertEquals("删除成功!", Forms.text(Forms.top(Dialog.class)));
        // The deleted mail is removed on the phone too, leaving 1.
        assertEquals(1, GameData.mailList.size());
    }

    @Test
    public void d_writeChecksTheFormThenSendsWithTheAttachment() throws Exception {
        assertEquals(5, Forms.top(MailSendRequest.class).mode);
        GameRun.key(-5, -2, -2, -5); // 组队吗's menu: 写新邮件
        Forms.shown("写信件");
        Forms.type("", "你好", "送你一瓶药");
        Forms.press("确定");
        assertEquals("收件人不能为空!", Forms.ticker());
        // `type` with a single value fills only the first field; the subject and body keep their
        // earlier text.
        Forms.type("剑心");
        Forms.press("确定");
        assertEquals("不可发邮件给自己!", Forms.ticker());
        Forms.type("青云");
        Forms.press("确定");
        // Mode 9 is the mail being composed, reached only once the recipient passes both checks.
        assertEquals(9, Forms.top(MailSendRequest.class).mode);
        GameRun.key(-6, -2, -5, -5, -5); // 添加附件, 小还丹, 添加
        Forms.top(MailSendRequest.class);
        assertEquals("小还丹", GameState.mailInfo.attachment.label);
        GameRun.key(-6, -2, -2, -2, -2, -2, -2, -5); // 设置价格: 50
        Forms.top(unnamed.NumericInput.class);
        // Key codes 53 and 48 are the characters '5' and '0', typed into the number field as 50.
        GameRun.key(53, 48, -5);
        Forms.top(MailSendRequest.class);
        assertEquals(50, GameState.mailInfo.price);
        GameRun.key(-6, -5); // 立即发送
        // The sent frame carries the recipient, subject, body and then the three ints, the last
        // being the price set above.
        GameRun.waitForFrame("recv type=3 id=7205 \"青云\" \"你好\" \"送你一瓶药\" int 8001 int 0 int 50");
        assertEquals("邮件已发送!", Forms.text(Forms.top(Dialog.class)));
    }
}
