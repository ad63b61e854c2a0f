/*
 * Runs the account forms against the stub server, in name order, in one emulator session, so each
 * test starts where the last one left the screen. The start script has the stub answer frame 3019
 * with a 2001 NPC dialog, for the in-game test at the end. Client-side refusals are checked on the
 * form's ticker. Accepted forms are checked by waiting for the matching frame to reach the stub,
 * with its named fields.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AccountManager;
import unnamed.Dialog;
import unnamed.MailSendRequest;
import unnamed.StartScreen;

/** Recover password (form 13), change password (forms 20 and 12), register (forms 8 and 22). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    @BeforeClass
    public static void start() throws Exception {
        // in the game, an NPC's dialog whose left soft key opens the password change (action 40005)
        GameRun.start("on 3 3019\nsend 3 2001\n byte 0\n string 密码修改处\n string 要修改密码吗？\n bool true\n"
                + " bool true\n int 40005\n bool false\n bool false\n byte 0\n byte 0\n");
        // The tests below start from the main menu. The pause comes before the first key is sent.
        Forms.mainMenu();
        Thread.sleep(300);
    }

    @Test
    public void a_recoverChecksThePhoneThenShowsTheAccount() throws Exception {
        GameRun.key(-2, -2, -2, -5); // 取回密码
        Forms.shown("取回密码");
        Forms.type("test01", "1380013");
        Forms.press("确定");
        // The short number is refused on the phone: no 18003 frame reached the stub.
        assertEquals("输入的手机号码有误,请重新输入!", Forms.ticker());
        assertEquals(0, GameRun.count("recv type=1 id=18003"));
        // 11 digits; the emulator's NUMERIC field takes no number above 2^31-1, so this one starts with 0
        Forms.type("test01", "01380013800");
        Forms.press("确定");
        // The frame must carry both the account and the phone number.
        GameRun.waitForFrame("recv type=1 id=18003", "\"UN\" \"test01\"", "\"MB\" \"01380013800\"");
        assertTrue(Forms.text(Forms.top(Dialog.class)).startsWith("取回密码成功，您的账号是test01，密码是123456"));
        GameRun.key(-6); // log in with them: the server picker
        Forms.top(MailSendRequest.class);
        GameRun.key(-7); // the recovery's dialog closed with its key
        Forms.top(StartScreen.class);
    }

    @Test
    public void b_changePasswordRefusesAMismatchThenSends() throws Exception {
        GameRun.key(-1, -5); // 修改密码 (form 20)
        Forms.shown("更改密码");
        // Fields are account, old password, new password and confirmation. The confirmation
        // differs only in its last digit.
        Forms.type("test01", "123456", "654321", "654322");
        Forms.press("确定");
        assertEquals("您输入的密码不一致，请重新输入!", Forms.ticker());
        Forms.type("test01", "123456", "654321", "654321");
        Forms.press("确定");
        // Old password, new password and account must all be in the one 18004 frame.
        GameRun.waitForFrame("recv type=1 id=18004", "\"PWD\" \"123456\"", "\"NPWD\" \"654321\"", "\"UN\" \"test01\"");
        assertEquals("密码修改成功!", Forms.text(Forms.top(Dialog.class)));
        // The left soft key closes the message and returns to the start screen.
        GameRun.key(-6);
        Forms.top(StartScreen.class);
    }

    @Test
    public void c_registerFormRefusesAMismatchThenRegisters() throws Exception {
        GameRun.key(-1, -5); // 注册帐号
        Forms.top(AccountManager.class);
        GameRun.key(-2, -2, -5); // 填写帐号密码注册 (form 22)
        // This registration form has an empty title. Its fields are account, password and
        // confirmation.
        Forms.shown("");
        Forms.type("test02", "654321", "654320");
        Forms.press("注册");
        assertEquals("两次输入的密码不一致!", Forms.ticker());
        Forms.type("test02", "654321", "654321");
        Forms.press("注册");
        GameRun.waitForFrame("recv type=1 id=18001", "\"UN\" \"test02\"", "\"PWD\" \"654321\"");
        assertTrue(Forms.text(Forms.top(Dialog.class)).startsWith("您的账号是test02，您的初始密码是654321"));
        GameRun.key(-6); // the server picker is under the message
        Forms.top(MailSendRequest.class);
        // Closing the server picker shows the account menu that was under it.
        GameRun.key(-7);
        Forms.top(AccountManager.class);
    }

    @Test
    public void d_chosenNameIsCheckedThenUsedByQuickRegister() throws Exception {
        GameRun.key(-1, -5); // 自选帐号 (form 8)
        Forms.shown("注册帐号");
        // Two characters is below the 4-character minimum.
        Forms.type("ab");
        Forms.press("确定");
        assertEquals("帐号长度不符合要求（4-18位数字、字母或下划线），请重新输入！", Forms.ticker());
        Forms.type("Guest_7");
        // The chosen name is accepted and the form returns to the account menu without a frame of
        // its own.
        Forms.press("确定");
        Forms.top(AccountManager.class);
        GameRun.key(-1, -5); // 快速注册
        // The quick-register frame 5 carries the chosen name in lower case. The account in the
        // reply (guest1001) is the stub's, not the chosen one.
        GameRun.waitForFrame("recv type=1 id=5", "guest_7");
        assertTrue(Forms.text(Forms.top(Dialog.class)).startsWith("您的账号是guest1001，您的初始密码是112233"));
        Thread.sleep(300);
        // The pause lets the dialog paint before its pixels are searched for the colour.
        assertTrue("the left soft key's sign can be seen", GameRun.shows(0x3D8C4A));
        GameRun.key(-6); // then the server picker, over the main menu, not the loading screen
        Forms.top(MailSendRequest.class);
        GameRun.key(-7);
        Forms.top(StartScreen.class);
        GameRun.key(-5, -5); // 注册帐号, 快速注册 again
        Forms.top(Dialog.class);
        GameRun.key(-6);
        Forms.top(MailSendRequest.class);
    }

    @Test
    public void e_inGamePasswordChangeFromAnNpc() throws Exception {
        GameRun.key(-5); // the recommended server
        // The login frame carries the account and password that quick register returned in the
        // previous test, so this test depends on it.
        GameRun.waitForFrame("recv type=2 id=1", "\"guest1001\"", "\"112233\"");
        // The stub then sends the NPC dialog from the start script.
        GameRun.waitForFrame("send type=3 id=2001");
        Forms.top(Dialog.class);
        GameRun.key(-6); // form 12
        Forms.shown("更改密码");
        // The in-game form has no account field: old, new and confirm. "abc" is under 4
        // characters.
        Forms.type("112233", "abc", "abc");
        Forms.press("确定");
        assertEquals("密码长度不符合要求（4-18个字符），请重新输入！", Forms.ticker());
        Forms.type("112233", "abcd12", "abcd12");
        Forms.press("确定");
        // The account field is filled from the logged-in account, guest1001.
        GameRun.waitForFrame("recv type=1 id=18004", "\"PWD\" \"112233\"", "\"NPWD\" \"abcd12\"", "\"UN\" \"guest1001\"");
        assertEquals("密码修改成功!", Forms.text(Forms.top(Dialog.class)));
    }
}
