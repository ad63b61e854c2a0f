package start;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stub.StubServer;
import unnamed.StartScreen;

/**
 * Quick login (快速登录) from the account an earlier run saved. Two runs of the MIDlet
 * share a file RMS: the first logs in with the form, logs out from the role list and exits from the
 * menu; the second is a fresh start (the emulator's own MIDlet class loader, so new statics) whose
 * first menu entry logs in and enters the last server without typing. A role entered
 * after it, 重选角色 leaves the role list shown (no automatic entry), and another role is entered.
 */
public class QuickLoginTest {
    private static void waitCount(final String part, final int n) throws Exception {
        GameRun.waitFor(n + " x " + part, new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.count(part) == n;
            }
        });
    }

    @Test
    public void savedAccountLogsInToTheLastServer() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath()); // the file RMS lives under it
        GameRun.stub = new StubServer();
        int port = GameRun.stub.start(0, "stubs/scripts");
        File jad = File.createTempFile("game", ".jad");
        Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("game.jad")), StandardCharsets.UTF_8)
                .replaceAll("Server-Port: *\\d+", "Server-Port: " + port).getBytes(StandardCharsets.UTF_8));

        Headless.main(new String[]{"--rms", "file", "--logCallLocation", "false", "--appclassloader", "system",
                "start.StartGame", "--propertiesjad", jad.getPath()});
        GameRun.midlet = (StartGame) MIDletBridge.getCurrentMIDlet();
        Forms.mainMenu();
        Forms.loginToFirstServer();
        Forms.top(unnamed.CharacterSelectScene.class);
        GameRun.waitForFrame("send type=3 id=1004 string \"/r/1.pwd\""); // the roles' sprite parts
        GameRun.key(-7); // logged out: back to the start
        Forms.top(StartScreen.class);
        GameRun.key(-7, -7); // 退出, confirmed
        waitCount("closed by the client", 2);

        Headless.main(new String[]{"--rms", "file", "--logCallLocation", "false", "start.StartGame",
                "--propertiesjad", jad.getPath()});
        waitCount("send type=1 id=2 ", 2);
        Thread.sleep(500);
        DisplayAccess da = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        da.keyPressed(-6); // 快速登录, the first entry
        da.keyReleased(-6);
        waitCount("( \"UN\" \"test01\" ) ( \"PWD\" \"123456\" )", 2);
        waitCount("recv type=2 id=1 \"test01\" \"123456\" \"s1\" int 1", 2);
        waitCount("recv type=3 id=3019", 2);
        Thread.sleep(1000);
        GameRun.key(-5, -5); // 开始游戏: 剑心
        waitCount("recv type=3 id=3002 long 20001", 1);
        Thread.sleep(1000);
        GameRun.key(-6, -1, -1, -5, -5); // 设置, 重选角色
        waitCount("recv type=3 id=3019", 3);
        Thread.sleep(1000);
        GameRun.key(-4, -5, -5); // 青云, 开始游戏
        waitCount("recv type=3 id=3002 long 20002", 1);
        assertEquals(1, GameRun.count("recv type=3 id=3002 long 20001"));
    }
}
