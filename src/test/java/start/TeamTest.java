package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Dialog;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.MailSendRequest;
import unnamed.TalentPage;

/**
 * A team invite refused, then accepted (members), leave; create and disband; inviting
 * a player around. A player around's 查看, 查看天赋, 切磋 (refused) and 偷袭.
 */
public class TeamTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    static void inTeam(final boolean in) throws Exception {
        GameRun.waitFor("in a team: " + in, new Callable<Boolean>() {
            public Boolean call() {
                return GameData.getInstance().inTeam == in;
            }
        });
        Forms.top(GameState.class);
    }

    @Test
    public void inviteRefusedAcceptedLeaveCreateDisband() throws Exception {
        GuildTest.option(6); // the server's invite (7503): the right key refuses
        GameRun.waitForFrame("send type=3 id=7503");
        Thread.sleep(500);
        GameRun.key(-7);
        GameRun.waitForFrame("recv type=3 id=7503 byte 0");
        GuildTest.option(6); // the left key accepts: the members (7507)
        Thread.sleep(500);
        GameRun.key(-6);
        GameRun.waitForFrame("recv type=3 id=7503 byte 1");
        inTeam(true);
        assertEquals(2, GameData.getInstance().teamMembers.size());
        assertFalse(GameData.getInstance().isTeamLeader);
        GameRun.key(-7, -2, -2, -2, -5); // 交互, 离开队伍
        GameRun.waitForFrame("recv type=3 id=7508");
        inTeam(false);
        GameRun.key(-7, -2, -2, -2, -5); // 创建队伍
        GameRun.waitForFrame("recv type=3 id=7501");
        inTeam(true);
        assertTrue(GameData.getInstance().isTeamLeader);
        GameRun.key(-7, -2, -2, -2, -5); // 解散队伍
        GameRun.waitForFrame("recv type=3 id=7504 hex: 01");
        inTeam(false);
    }

    @Test
    public void playersAroundAreInvitedToTheTeamAndTheGuild() throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-7, -2, -2, -5); // 交互, 周围玩家
        Forms.top(MailSendRequest.class);
        GameRun.key(-5, -2, -2, -5); // the first player: 邀请组队 (7502), refused
        GameRun.waitForFrame("recv type=3 id=7502 long 2000");
        assertEquals("对方已经在队伍中！", Forms.text(Forms.top(Dialog.class)));
        Forms.top(MailSendRequest.class); // the refusal closes by itself
        GameRun.key(-5, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5); // 邀请入会 (7513), refused
        GameRun.waitForFrame("recv type=3 id=7513 long 2000");
        assertEquals("对方已经加入了公会！", Forms.text(Forms.top(Dialog.class)));
        Forms.top(MailSendRequest.class);
        GameRun.key(-7);
    }

    @Test
    public void playersAroundAreViewedAndChallenged() throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-7, -2, -2, -5); // 交互, 周围玩家
        Forms.top(MailSendRequest.class);
        GameRun.key(-5, -5); // 路人甲: 查看 (7520)
        GameRun.waitForFrame("recv type=3 id=7520 long 20005");
        assertTrue(Forms.text(Forms.top(Dialog.class)).contains("职业：战士"));
        GameRun.key(-5);
        GameRun.key(-5, -2, -5); // 查看天赋 (7521): the player's tree
        GameRun.waitForFrame("recv type=3 id=7521 long 20005");
        Forms.top(TalentPage.class);
        GameRun.key(-7);
        GameRun.key(-5, -2, -2, -2, -2, -5); // 切磋 (7522), refused
        GameRun.waitForFrame("recv type=3 id=7522 long 20005");
        assertEquals("对方拒绝了你的切磋请求。", Forms.text(Forms.top(Dialog.class)));
        Forms.top(MailSendRequest.class); // the refusal closes by itself
        GameRun.key(-5, -2, -2, -2, -2, -2, -5); // 偷袭 (7523): the server offers the battle
        GameRun.waitForFrame("recv type=3 id=7523 long 20005");
        assertEquals("你偷袭了对方！是否开战？", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-7); // declined (3607 false)
        GameRun.waitForFrame("recv type=3 id=3607 bool false");
        Forms.top(MailSendRequest.class);
        GameRun.key(-7);
    }
}
