package start;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameState;
import unnamed.MapScene;

/** The world map (地图): move, leave by an exit, choose a region, teleport with the scroll. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    @BeforeClass
    public static void start() throws Exception {
        // The teleport uses the scroll up: the bag update that follows it has amount 0.
        GameRun.start("on 3 5017\nsend 3 2001\n byte 0\n string 传送\n string 传送成功！\n bool true\n bool false\n"
                + " bool false\n byte 1\n byte 0\nsend 3 5001\n byte 0\n byte 5\n long 4001\n string 传送术卷轴\n"
                + " short 0\n byte 1\n byte 0\n int 0\n int 0\n string\n");
        RoleTest.enterWorld();
        GameRun.key(-6, -2, -2, -2, -2, -2, -2, -2, -2, -5); // 地图
        GameRun.waitForFrame("recv type=3 id=1020 bool true byte 0 byte -1");
        Forms.top(MapScene.class);
    }

    @Test
    public void a_exitRegionAndTeleportFromAnotherPlace() throws Exception {
        GameRun.key(-2); // down from 剑心 meets the south exit
        GameRun.waitForFrame("recv type=3 id=1020 bool false byte 1 byte 2");
        GameRun.key(-6, -2, -5); // the region list: 青龙城
        GameRun.waitForFrame("recv type=3 id=1020 bool false byte 2 byte -1");
        GameRun.key(-4, 53); // right to 青云's place, then 5: the confirm
        assertEquals("确定要使用传送道具吗?", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-6);
        GameRun.waitForFrame("recv type=3 id=5017 long 4001 long 20002");
        Forms.top(Dialog.class);
        GameRun.key(-7);
        Forms.top(MapScene.class);
    }

    @Test
    public void b_usedUpScrollIsRefusedAndRightSoftCloses() throws Exception {
        GameRun.key(53);
        assertEquals("你身上没有传送术卷轴,请去金币商店购买!", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-7);
        Forms.top(MapScene.class);
        assertEquals(1, GameRun.count("recv type=3 id=5017"));
        GameRun.key(-7);
        Forms.top(GameState.class);
    }
}
