/*
 * Checks that a fresh start puts the start screen on top and that frames actually reach the LCD,
 * polling until enough pixels are not black.
 */
package start;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.StartScreen;

/** The MIDlet starts and its frame loop paints the first screen. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
    }

    @Test
    public void firstScreenIsPaintedByTheFrameLoop() throws Exception {
        GameRun.waitFor("the start screen on top", new Callable<Boolean>() {
            public Boolean call() {
                return GameRun.top() == StartScreen.getInstance();
            }
        });
        GameRun.waitFor("a painted LCD", new Callable<Boolean>() {
            public Boolean call() {
                BufferedImage lcd = GameRun.screen();
                // The screen may not be available yet, so a missing image keeps the wait going.
                if (lcd == null) {
                    return false;
                }
                int lit = 0;
                // Every second pixel in each direction is sampled, a quarter of the screen;
                // masking off alpha counts only colour, so over 100 non-black samples means
                // something was drawn.
                for (int y = 0; y < lcd.getHeight(); y += 2) {
                    for (int x = 0; x < lcd.getWidth(); x += 2) {
                        if ((lcd.getRGB(x, y) & 0xFFFFFF) != 0) {
                            lit++;
                        }
                    }
                }
                return lit > 100;
            }
        });
        assertTrue(GameRun.midlet != null);
    }
}
