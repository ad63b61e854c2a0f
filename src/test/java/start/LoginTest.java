/*
 * These tests follow the login path step by step, in name order, on one game. Each test continues
 * from the screen the previous one leaves: main menu, refused logins, server picker, then game
 * login. Results are checked through the server log and the form's ticker.
 */
package start;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.MailSendRequest;
import unnamed.StartScreen;

/** Main menu after the server list, login form, server choice, game login, role list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
    }

    @Test
    public void a_mainMenuAfterVersionAndServerList() throws Exception {
        Forms.mainMenu();
    }

    @Test
    public void b_emptyPasswordIsRefusedWithTheTip() throws Exception {
        GameRun.key(-6); // 登录游戏
        Forms.shown("登录游戏");
        Forms.type("test01", "");
        Forms.press("确定");
        assertEquals("您输入的帐号或密码不能为空,请重新输入!", Forms.ticker());
        // No 18002 login frame was sent, so the empty password is refused on the phone alone.
        assertEquals(0, GameRun.count("recv type=1 id=18002"));
    }

    @Test
    public void c_wrongPasswordShowsTheServersMessage() throws Exception {
        Forms.type("test01", "000000");
        Forms.press("确定");
        Dialog d = Forms.top(Dialog.class);
        assertEquals("您输入的密码错误，请重新输入!", Forms.text(d));
        // Dismissing the dialog returns to the main menu, which the next test waits for before
        // reopening the form.
        GameRun.key(-6);
    }

    @Test
    public void d_loginOpensTheServerPicker() throws Exception {
        GameRun.waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.top() == StartScreen.getInstance();
            }
        });
        GameRun.key(-6);
        Forms.shown("登录游戏");
        Forms.type("test01", "123456");
        Forms.press("确定");
        GameRun.waitForFrame("recv type=1 id=18002", "\"test01\"", "\"123456\"");
        // Mode 1 of this screen is the server picker.
        assertEquals(1, Forms.top(MailSendRequest.class).mode);
    }

    @Test
    public void e_chosenServerGameLoginAsksForTheRoleList() throws Exception {
        // The picker's cursor starts on the recommended server, so one press chooses "s1".
        GameRun.key(-6); // the recommended server, first under its header
        GameRun.waitForFrame("recv type=2 id=1", "\"test01\"", "\"123456\"", "\"s1\"");
        GameRun.waitForFrame("recv type=3 id=3019");
    }
}
