/*
 * Checks the two kinds of form the server can push after login, in name order. The script answers
 * each of the two form requests with the next message 6 in turn, so a_ must take the plain form
 * before b_ sees the recharge one.
 */
package start;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Dialog;

/**
 * Server forms (onForm): a plain form (-1), then the recharge form (23) with a
 * label after its field, answered unpaid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerFormTest {
    @BeforeClass
    public static void start() throws Exception {
        // the role list request and the plain form's submit (30001) each make the server ask for its form (1040)
        GameRun.start("on 3 3019\nsend 3 1040\non 1 30001\nsend 3 1040\n"
                + "on 1 6\nsend 1 6\n string 兑换\n int 1\n byte 8\n string 兑换码\n int 0\n string\n int 20\n int 0\n"
                + " int 1\n string 兑换\n bool false\n byte 2\n byte 0\n byte 3\n int 30\n int 1\n int 1\n int 0\n"
                + "on 1 6\nsend 1 6\n string 充值\n int 2\n byte 8\n string 卡号\n int 0\n string\n int 20\n int 0\n"
                + " byte 9\n string 请核对后提交\n int 0\n string\n int 0\n int 0\n"
                + " int 1\n string 提交\n bool false\n byte 2\n byte 0\n byte 3\n int 20\n int 1\n int 1\n int 2\n"
                + " string CARDTYPE:1:充值卡类型\n string 移动卡;联通卡\n string MONEYTYPE:2:面额\n string 10,20,50;20,30\n");
        Forms.mainMenu();
        Forms.loginToFirstServer();
    }

    @Test
    public void a_plainFormSubmitsItsFields() throws Exception {
        Forms.shown("兑换");
        Forms.type("ABC123");
        Forms.press("兑换");
        // The submit must carry the field's title paired with the typed text.
        GameRun.waitForFrame("recv type=1 id=30001", "( \"兑换码\" \"ABC123\" )");
    }

    @Test
    public void b_rechargeFormSubmitsCardAndAmountAndStaysUnpaid() throws Exception {
        Forms.shown("充值");
        Forms.type("1234567890");
        Forms.press("提交");
        // The card type and the amount go out as the first entry of each option list, since
        // neither was changed.
        GameRun.waitForFrame("recv type=1 id=20001", "( \"卡号\" \"1234567890\" )", "( \"CARDTYPE:\" \"移动卡\" )",
                "( \"MONEYTYPE:\" \"10\" )");
        for (String line : GameRun.stub.log()) {
            if (line.contains("recv type=1 id=20001")) {
                // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
                // each 卡号 exactly; a count of one means the label placed after the field added no
                // second pair.
                assertEquals("the label after the card number adds nothing", 1, line.split("卡号", -1).length - 1);
            }
        }
        assertEquals("充值未成功：支付未完成，未扣费。", Forms.text(Forms.top(Dialog.class)));
    }
}
