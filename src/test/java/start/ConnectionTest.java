/*
 * These tests run in name order against one game and one scripted server, so each test starts
 * where the last one left it. The script answers every role list request (type 3, id 3019) with
 * the next reaction in turn: a dropped connection, frame 2/3, frame 3/3036 with the kick text,
 * then frame 1/12. A test reaches a given reaction by logging in again. It then waits until the
 * count of role list requests rises by one.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.StartScreen;

/** Connection lost (reconnect, -91), logged in elsewhere and back to the start (-89), kicked (3036), server closed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest {
    @BeforeClass
    public static void start() throws Exception {
        // the role list requests are answered in turn: lost, logged in elsewhere, kicked, server closed
        GameRun.start("on 3 3019\nclose\non 3 3019\nsend 2 3\n byte 8\non 3 3019\nsend 3 3036\n string 您已被请出游戏。\n"
                + "on 3 3019\nsend 1 12\n");
        // Waiting for the server list means the first key press in `enterGame` lands on a ready
        // main menu.
        Forms.mainMenu();
    }

    /** Logs in through the login form and the first server, and waits for the next role list request. */
    private static void enterGame(final int roleListRequests) throws Exception {
        Forms.loginToFirstServer();
        // `roleListRequests` is how many requests the log already holds. For example,
        // `enterGame(2)` waits for a third request, and the script answers that one with the kick.
        GameRun.waitFor("role list request " + (roleListRequests + 1), new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return GameRun.count("recv type=3 id=3019") == roleListRequests + 1;
            }
        });
    }

    @Test
    public void a_lostConnectionReconnectsToTheSameServer() throws Exception {
        // The first request is answered by closing the connection, which brings up the reconnect
        // question.
        enterGame(0);
        assertTrue(Forms.text(Forms.top(Dialog.class)).startsWith("与服务器断开连接，是否重新连接服务器？"));
        GameRun.key(-6); // reconnect (-91)
        GameRun.waitFor("a second game login", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Both counts must reach two. The reconnect's own role list request takes the
                // second scripted answer, which test b then reads.
                return GameRun.count("recv type=2 id=1 \"test01\" \"123456\" \"s1\" int 1") == 2 && GameRun.count("recv type=3 id=3019") == 2;
            }
        });
    }

    @Test
    public void b_loggedInElsewhereGoesBackToTheStart() throws Exception {
        // No login of its own here: the dialog comes from the request made by test a's reconnect.
        assertEquals("您的账号在别处登录。", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-6); // -89
        Forms.top(StartScreen.class);
    }

    @Test
    public void c_kickedShowsTheMessageOverTheStart() throws Exception {
        enterGame(2);
        assertEquals("您已被请出游戏。", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-6);
        Forms.top(StartScreen.class);
    }

    @Test
    public void d_serverClosedGoesBackToTheStart() throws Exception {
        enterGame(3);
        assertEquals("服务器已关闭，请重新登录！", Forms.text(Forms.top(Dialog.class)));
        // The server list is already null while the closed message is still showing.
        assertNull(StartScreen.getInstance().serverList);
        GameRun.key(-6);
        Forms.top(StartScreen.class);
    }
}
