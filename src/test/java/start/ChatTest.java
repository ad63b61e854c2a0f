/*
 * Tests channel chat in one world session, in name order. a_ sends the only chat frame, and b_
 * relies on it for both the 15-second interval refusal and its count of 1. open reaches the chat
 * form by keys. send fills its text and channel and fires 立即发送. command finds a Command field of
 * GameFormScreen with the given label on the current displayable and fires it through the
 * emulator's display. logged searches ChatManager's log.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.ChatManager;
import unnamed.Dialog;
import unnamed.EmojiScreen;
import unnamed.GameFormScreen;
import unnamed.GameState;
import unnamed.MailSendRequest;
import unnamed.MenuItem2;

/**
 * Channel chat (7301) with its refusals, blocking (7317), emoji, system lines and the
 * chat log; a chat line's menu; an item attached (添加).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    /** 交互, 我要发言: the channel chat form; its text, channel choice and block boxes. */
    static Form open() throws Exception {
        // Only works from the world screen: -7 then -5 opens 交互, 我要发言.
        Forms.top(GameState.class);
        GameRun.key(-7, -5);
        return Forms.shown("频道发言");
    }

    static void send(Form f, String text, int channel) throws Exception {
        ((TextField) f.get(0)).setString(text);
        ((ChoiceGroup) f.get(1)).setSelectedIndex(channel, true);
        command("立即发送");
    }

    /** Fires the chat form's command with this label (a soft key or the commands menu). */
    static void command(String label) throws Exception {
        // The current displayable is read as a GameFormScreen's fields, so f.get throws if another
        // kind of screen is showing.
        Object form = MIDletBridge.getMIDletAccess(GameRun.midlet).getDisplayAccess().getCurrent();
        for (java.lang.reflect.Field f : GameFormScreen.class.getDeclaredFields()) {
            f.setAccessible(true);
            // Only fields of type Command are considered, and null ones are skipped.
            Object c = f.getType() == Command.class ? f.get(form) : null;
            if (c != null && label.equals(((Command) c).getLabel())) {
                MIDletBridge.getMIDletAccess(GameRun.midlet).getDisplayAccess().commandAction((Command) c, (Displayable) form);
                // The pause lets the command's handling finish before the caller checks the
                // result.
                Thread.sleep(200);
                return;
            }
        }
        // No command with that label on the form fails the test.
        throw new AssertionError("no command " + label);
    }

    @Test
    public void a_aLineGoesOutOnTheAreaChannel() throws Exception {
        send(open(), "你好", 0);
        GameRun.waitForFrame("recv type=3 id=7301 hex: 00 ff 00 00 00 06 e4 bd a0 e5 a5 bd");
        Forms.top(GameState.class);
        // The server's copy of the line, with the sender's name, must appear in the log.
        GameRun.waitFor("the server's copy in the chat log", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return logged("[剑心]你好");
            }
        });
    }

    @Test
    public void b_refusalsKeepTheFormOpenAndSendNothing() throws Exception {
        Form f = open();
        // Each case is text, channel and the expected ticker. They are, in order: empty text, over
        // 120 characters, the same channel again, then the guild, team and world channels without
        // a guild, team or horn.
        String[][] cases = { { "", "0", "输入的聊天内容不能为空！" },
                { "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890X", "0", "输入的聊天内容不可超过60汉字或120个字符！" },
                { "又来了", "0", "发言间隔不能低于15秒" }, // the same channel within 15 seconds
                { "公会", "1", "你还没有加入公会，不能使用公会频道!" },
                { "队伍", "2", "你还没有加入组队，不能使用队伍频道!" },
                { "世界", "3", "抱歉！您没有‘喊话喇叭’，请到系统商店购买后再进行发言。" } };
        for (String[] c : cases) {
            send(f, c[0], Integer.parseInt(c[1]));
            assertEquals(c[2], Forms.ticker());
        }
        // Only a_'s frame was received, so none of these cases went out.
        assertEquals(1, GameRun.count("recv type=3 id=7301"));
        command("取消");
    }

    @Test
    public void c_aBlockedChannelIsReportedAndRefused() throws Exception {
        Form f = open();
        ((ChoiceGroup) f.get(3)).setSelectedIndex(0, true); // 屏蔽区域
        send(f, "你好", 0);
        // Ticking the box sends 7317 with byte 2, and unticking it sends byte 0 when the form
        // closes.
        GameRun.waitForFrame("recv type=3 id=7317 byte 2");
        assertEquals("你已经屏蔽了区域聊天,不能发送!", Forms.ticker());
        ((ChoiceGroup) f.get(3)).setSelectedIndex(0, false);
        command("取消");
        GameRun.waitForFrame("recv type=3 id=7317 byte 0");
    }

    @Test
    public void d_anEmojiGoesInAtTheCaret() throws Exception {
        Form f = open();
        ((TextField) f.get(0)).setString("ab");
        command("添加表情");
        Forms.top(EmojiScreen.class);
        GameRun.key(-4, -5); // the second mood
        assertEquals("ab/01", ((TextField) Forms.shown("频道发言").get(0)).getString());
        command("取消");
    }

    @Test
    public void e_aSystemLineLandsInTheChatLog() throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-6, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5); // 帮助
        GameRun.key(-2, -2, -2, -2, -5); // 高级玩法
        // The stub answers the help page with a 2001 dialog, then the system message with frame
        // 13.
        GameRun.waitForFrame("send type=3 id=2001 byte 1");
        GameRun.key(-2, -2, -2, -2, -5); // 系统消息
        GameRun.waitForFrame("send type=1 id=13");
        Forms.top(GameState.class);
        GameRun.key(-7, -2, -5); // 聊天记录
        Forms.top(MailSendRequest.class);
        assertTrue(logged("系统：欢迎新玩家！"));
        GameRun.key(-7);
    }

    /** Whether a line of the chat log holds the text. */
    static boolean logged(String text) {
        // Log entries are MenuItem2s, and a match anywhere in a label counts.
        for (int i = 0; i < ChatManager.getInstance().getLog().size(); i++) {
            if (((MenuItem2) ChatManager.getInstance().getLog().get(i)).label.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void f_aLineOfTheChatLogHasItsSendersMenu() throws Exception {
        Forms.top(GameState.class);
        GameRun.key(-7, -2, -5); // 聊天记录
        // Row 1 is the line whose attachment and sender the keys below use.
        Forms.top(MailSendRequest.class).setCursor(1); // 路人甲's answer to a_, with the item 5001
        GameRun.key(-5, -2, -2, -2, -2, -2, -5); // 查看附件 (7525, answered by 7206)
        GameRun.waitForFrame("recv type=3 id=7525 long 5001");
        assertEquals("小红药：恢复100点生命。", Forms.text(Forms.top(Dialog.class)));
        // Each -5 closes the dialog before the line's menu is opened again.
        GameRun.key(-5);
        GameRun.key(-5, -2, -2, -2, -2, -2, -2, -5); // 玩家信息 (7520) of the sender
        GameRun.waitForFrame("recv type=3 id=7520 long 20005");
        GameRun.key(-5);
        GameRun.key(-5, -2, -2, -2, -5); // 加为好友: the form filled with the sender's name
        // The friend form's first field is filled with the sender's name.
        assertEquals("路人甲", ((TextField) Forms.shown("添加好友").get(0)).getString());
        command("返回");
    }

    @Test
    public void g_anItemOfTheBagGoesWithAPrivateLine() throws Exception {
        // Closes the chat log left open by the previous test.
        GameRun.key(-7);
        Forms.top(GameState.class);
        GameRun.key(-7, -2, -2, -5); // 交互, 周围玩家
        Forms.top(MailSendRequest.class);
        GameRun.key(-5, -2, -2, -2, -2, -2, -2, -5); // 路人甲, 密语
        // Kept so the text can be set after the item picker returns.
        Form f = Forms.shown("私聊发言");
        command("添加物品");
        Forms.top(MailSendRequest.class);
        // 小还丹 is added, and the private chat form is shown again.
        GameRun.key(-5, -5); // 小还丹, 添加
        Forms.shown("私聊发言");
        ((TextField) f.get(1)).setString("看看");
        command("立即发送");
        // b 2, l 20005, b category 4, l 8001, S code "101", S text
        GameRun.waitForFrame("recv type=3 id=7301 hex: 02 00 00 00 00 00 00 4e 25 04 00 00 00 00 00 00 1f 41 00 00 00 03 31 30 31");
    }
}
