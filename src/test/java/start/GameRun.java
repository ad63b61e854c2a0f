package start;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import stub.StubServer;
import unnamed.GameCanvas;
import unnamed.StartScreen;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless mode against the stand-in
 * server on a free port, presses keys the way the emulator does, and waits for what follows.
 */
public final class GameRun {
    public static StubServer stub;
    public static StartGame midlet;

    /** Starts the stand-in with the given script text (tried before the shipped scripts), then the MIDlet. */
    public static void start(String script) throws Exception {
        stub = new StubServer();
        File own = File.createTempFile("test", ".txt");
        Files.write(own.toPath(), (script == null ? "" : script).getBytes(StandardCharsets.UTF_8));
        int port = stub.start(0, own.getPath(), "stubs/scripts");
        String jad = new String(Files.readAllBytes(Paths.get("game.jad")), StandardCharsets.UTF_8)
                .replaceAll("Server-Port: *\\d+", "Server-Port: " + port);
        File jadFile = File.createTempFile("game", ".jad");
        Files.write(jadFile.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[]{"--logCallLocation", "false", "--appclassloader", "system",
                "start.StartGame", "--propertiesjad", jadFile.getPath()});
        midlet = (StartGame) MIDletBridge.getCurrentMIDlet();
        // The game makes its canvas and start screen itself, unsynchronized: asked for earlier from
        // this thread, a second one could be made beside the one on screen.
        waitFor("the start screen", new Callable<Boolean>() {
            public Boolean call() {
                DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
                return da != null && da.getCurrent() instanceof GameCanvas && top() instanceof StartScreen;
            }
        });
    }

    /** Presses and releases a key on the emulator's event thread, for the MIDlet running now. */
    public static void key(int... codes) throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        for (int code : codes) {
            da.keyPressed(code);
            da.keyReleased(code);
            Thread.sleep(250);
        }
    }

    public static Object top() {
        return GameCanvas.getInstance().peekScreen();
    }

    /** Waits up to twenty seconds for the condition. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; top: " + top() + "; stand-in log: " + stub.log());
            }
            Thread.sleep(50);
        }
    }

    /**
     * Waits for a line of the stand-in's log (received or sent frames) that holds every part, then
     * for the stand-in's answers to go out and a moment for the game to read them.
     */
    public static void waitForFrame(final String... parts) throws Exception {
        waitFor(String.join(" ", parts), new Callable<Boolean>() {
            public Boolean call() {
                return count(parts) > 0 && stub.idle();
            }
        });
        Thread.sleep(50);
    }

    /** How many lines of the stand-in's log hold every part. */
    public static int count(String... parts) {
        int n = 0;
        for (String line : stub.log()) {
            boolean all = true;
            for (String p : parts) {
                all &= line.contains(p);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    /** Whether the LCD as last painted holds a pixel of this colour. */
    public static boolean shows(int rgb) {
        BufferedImage lcd = screen();
        for (int y = 0; y < lcd.getHeight(); y++) {
            for (int x = 0; x < lcd.getWidth(); x++) {
                if ((lcd.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The emulator's LCD as last painted. */
    public static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }
}
