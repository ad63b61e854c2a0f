package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.MenuItem2;
import unnamed.TalentPage;

/**
 * The talent tree (3500): add a point, view a node (3504/3505), save (3501, its
 * answer passing over an id that isn't a talent), reset; the selection is seen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalentTest {
    @BeforeClass
    public static void start() throws Exception {
        // the save's answer lists an id that isn't a talent (99) before node 1
        GameRun.start("on 3 3501\nsend 3 3501\n byte 2\n int 99\n bool true\n int 7\n int 7\n"
                + " int 1\n bool true\n int 1\n int 0\n int 4\n");
        RoleTest.enterWorld();
    }

    static TalentPage open() throws Exception {
        GameRun.key(-6, -2, -2, -5); // 天赋
        return Forms.top(TalentPage.class);
    }

    /** The left edge of the selection's flat colour on the LCD, -1 when it isn't drawn. */
    private static int selectionX() {
        java.awt.image.BufferedImage lcd = GameRun.screen();
        for (int x = 0; x < lcd.getWidth(); x++) {
            for (int y = 0; y < lcd.getHeight(); y++) {
                if ((lcd.getRGB(x, y) & 0xFFFFFF) == 0xFFFEF4) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void a_treeDrawnPointAddedViewedSavedAndReset() throws Exception {
        open();
        Thread.sleep(300);
        // the tree's scroll bar is drawn (its left edge) only when the whole tree is drawn
        assertEquals(0x041B17, GameRun.screen().getRGB(GameConfig.screenWidth - 11, 60) & 0xFFFFFF);
        assertTrue("the nodes' frames can be seen", GameRun.shows(0x7A6A58) || GameRun.shows(0xE0B040));
        int selection = selectionX();
        GameRun.key(-4); // the selection (/kuang/) is seen to move to the next talent
        assertTrue(selectionX() > selection);
        GameRun.key(-3);
        GameRun.key(-5, -5); // 强身健体: 加点 (level 12, five free points)
        GameRun.key(-5, -2, -5); // 查看
        GameRun.waitForFrame("recv type=3 id=3504 long 20001 int 1 int 1");
        assertTrue(Forms.text(Forms.top(Dialog.class)).contains("强身健体"));
        GameRun.key(-5);
        Forms.top(TalentPage.class);
        GameRun.key(-5, -2, -2, -2, -5); // 保存: asked first
        assertEquals("是否保存所加天赋？", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5); // 确定
        GameRun.waitForFrame("recv type=3 id=3501 hex: 01 00 00 00 01 00 00 00 01");
        Forms.top(GameState.class);
        assertEquals(4, GameData.gold);
        assertEquals(1, ((MenuItem2) GameData.itemIndex.get(new Integer(1))).baseLevel);
        open();
        GameRun.key(-5, -2, -2, -5); // 重置: the saved point is given back
        GameRun.waitForFrame("recv type=3 id=3500");
        assertEquals("天赋已重置！", Forms.text(Forms.top(Dialog.class)));
    }

    @Test
    public void b_nothingSpentIsNeitherResetNorSaved() throws Exception {
        GameRun.key(-5, -7); // the reset's dialog; leave the page
        Forms.top(GameState.class);
        open();
        GameRun.key(-5, -2, -2, -5); // 重置
        assertEquals("你没有天赋点可以重置！", Forms.text(Forms.top(Dialog.class)));
        Forms.top(TalentPage.class);
        GameRun.key(-5, -2, -2, -2, -5); // 保存
        assertEquals("没有可保存的天赋点", Forms.text(Forms.top(Dialog.class)));
        assertEquals(1, GameRun.count("recv type=3 id=3500"));
        assertEquals(1, GameRun.count("recv type=3 id=3501"));
    }
}
