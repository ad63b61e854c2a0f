package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;
import unnamed.GameState;
import unnamed.InputDialog;
import unnamed.ItemList;
import unnamed.MailSendRequest;
import unnamed.MenuItem2;
import unnamed.NumericInput;

/**
 * Rankings (1034, 1041, 7413) and the server's dialogs (help topics, a text
 * page, an option list, a number prompt, a timed vote, the mentor break-up, the security question
 * and the referral form); the guild lists' details (6021, 40159).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    /** 帮助: the help topic after the downs (its server dialog comes). */
    static void topic(int downs) throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-6, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5);
        for (int i = 0; i < downs; i++) {
            GameRun.key(-2);
        }
        GameRun.key(-5);
        Forms.top(Dialog.class);
        Thread.sleep(300);
    }

    static String title() throws Exception {
        java.lang.reflect.Field f = MailSendRequest.class.getDeclaredField("title");
        f.setAccessible(true);
        return (String) f.get(Forms.top(MailSendRequest.class));
    }

    @Test
    public void a_rankingsFromTheServersOptions() throws Exception {
        GuildTest.option(0); // 等级排行 (1034)
        assertEquals("等级排行榜", title());
        java.lang.reflect.Field list = MailSendRequest.class.getDeclaredField("list");
        list.setAccessible(true);
        MenuItem2 first = ((ItemList) list.get(GameRun.top())).getItems()[0];
        assertEquals("第1名 [女] 青云[法]  LV30  武勋500", first.label);
        GameRun.key(-7);
        GuildTest.option(1); // 公会战排行 (1041)
        assertEquals("公会战排行榜", title());
        GameRun.key(-7);
        GuildTest.option(2); // 公会排行 (40172 -> 7413)
        assertEquals("公会排行榜", title());
        GameRun.key(-7);
    }

    @Test
    public void b_textPageNumberPromptVoteAndMentor() throws Exception {
        topic(1); // 操作指令: a text page
        assertTrue(Forms.text(GameRun.top()).contains("方向键移动"));
        GameRun.key(-5);
        topic(4); // 高级玩法: 输入数量 (a number prompt starting at 1, up to 99)
        GameRun.key(-5);
        Forms.top(NumericInput.class);
        GameRun.key(53, 53, -5); // 155 is over the limit: 99
        GameRun.waitForFrame("recv type=3 id=2003 \"buy\" int 99");
        assertEquals("购买成功！", Forms.text(Forms.top(Dialog.class)));
        GameRun.key(-5);
        topic(4);
        GameRun.key(-2, -5); // 投票: the first choice (1043 with its key)
        Forms.top(Dialog.class);
        Thread.sleep(300);
        GameRun.key(-5);
        GameRun.waitForFrame("recv type=3 id=1043 \"yes\"");
        topic(4);
        GameRun.key(-2, -2, -5); // 解除师徒: the right key (2142)
        GameRun.waitForFrame("send type=3 id=2141");
        Thread.sleep(300);
        GameRun.key(-7);
        GameRun.waitForFrame("recv type=3 id=2142 byte 0");
    }

    @Test
    public void c_securityQuestionAndReferralRefuseEmptyAnswers() throws Exception {
        topic(4);
        GameRun.key(-2, -2, -2, -5); // 密码保护 (1104 -> mode 17)
        Forms.shown("设置密码保护");
        ChatTest.command("确定");
        assertEquals("答案不能为空，请输入答案!", Forms.ticker());
        Forms.type("小明");
        ChatTest.command("确定");
        GameRun.waitForFrame("recv type=3 id=1103 byte 0 \"小明\"");
        Forms.top(Dialog.class);
        GameRun.key(-5);
        Forms.top(GameState.class);
        GameRun.key(-7);
        Forms.top(InputDialog.class);
        GameRun.key(-2, -2, -2, -2, -2, -2, -5); // 交互, 有奖推荐 (mode 19)
        Forms.shown("有奖推荐");
        ChatTest.command("确定");
        assertEquals("请输入被推荐人的手机号码", Forms.ticker());
        Forms.type("1380013"); // (MicroEmulator's numeric field takes no 11 digits: beyond an int)
        ChatTest.command("确定");
        assertEquals("您输入的手机号码错误，请重新输入", Forms.ticker());
        ChatTest.command("返回");
    }

    @Test
    public void d_guildListsShowTheChosenGuildsOrTheOwnDetails() throws Exception {
        GuildTest.option(2); // 公会排行 (7413): 查看详情, 本公会详情, 返回
        assertEquals("公会排行榜", title());
        GameRun.key(-2, -5, -5); // 白虎堂, 查看详情
        GameRun.waitForFrame("recv type=3 id=6021 long 602");
        assertEquals("公会详情", title());
        GameRun.key(-7, -5, -2, -5); // 本公会详情 (as 公会信息, 40159)
        GameRun.waitForFrame("recv type=3 id=2001 int 40159");
        assertEquals("公会详情", title());
        GameRun.key(-7, -7);
        GuildTest.option(1); // 公会战排行 (1041): no 本公会详情
        GameRun.key(-5);
        assertEquals(2, Forms.top(InputDialog.class).getItems().length);
        GameRun.key(-7, -7);
    }
}
