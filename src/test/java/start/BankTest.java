package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BankScreen;
import unnamed.Dialog;
import unnamed.GameState;

/** The bank and the guild store open from the NPC, deposit and withdraw; an amount of 0 is refused. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BankTest {
    @BeforeClass
    public static void start() throws Exception {
        GameRun.start("");
        RoleTest.enterWorld();
    }

    @Test
    public void a_personalBankDepositsAndWithdraws() throws Exception {
        ServiceTest.npc(11); // 银行
        Forms.top(BankScreen.class);
        GameRun.key(49, 48, 48, -5); // 100, deposit
        GameRun.waitForFrame("recv type=3 id=6504 byte 0 int 100");
        GameRun.key(-2, 53, 48, -5); // the withdraw field: 50
        GameRun.waitForFrame("recv type=3 id=6504 byte 1 int 50");
    }

    @Test
    public void b_zeroIsRefusedAndNotSent() throws Exception {
        int sent = GameRun.count("recv type=3 id=6504");
        GameRun.key(-1, -5); // the deposit field, empty
        assertEquals("你存入的金币不能少于1", Forms.text(Forms.top(Dialog.class)));
        Forms.top(BankScreen.class);
        GameRun.key(-2, -5); // the withdraw field, empty; the screen is left on it
        assertEquals("你取回的金币不能少于1", Forms.text(Forms.top(Dialog.class)));
        Forms.top(BankScreen.class);
        assertEquals(sent, GameRun.count("recv type=3 id=6504"));
    }

    @Test
    public void c_guildStoreDepositsWith6506() throws Exception {
        while (!(GameRun.top() instanceof GameState)) {
            GameRun.key(-7);
        }
        ServiceTest.npc(12); // 公会金库
        Forms.top(BankScreen.class);
        GameRun.key(-2, 55, -5); // the only field here is the deposit field; up/down stay on it
        GameRun.waitForFrame("recv type=3 id=6506 byte 0 int 7");
        assertTrue(GameRun.count("recv type=3 id=6506 byte 1") == 0);
    }
}
