/*
 * Holds the fields of one mail and builds two display texts from them, placing labelPrefix before
 * each label and valueSeparator before each value. buildReceiveText puts the subject after a line
 * break that precedes the separator and ends at the price. buildSendText puts the separator before
 * that break, ends the price with a newline and adds an expiry line.
 */
package unnamed;

/** 邮件信息 */
public final class MailInfo {

    /**
     * Shown after the receive label 收件人 and also after the send label 发件人.
     */
    public String recipient;   // 收件人
    public String subject;     // 邮件标题
    public String body;        // 邮件内容
    public String expiry;      // 有效期
    public int attachCount;    // 附件数量
    public int coins;          // 金币
    public MenuItem2 attachment = null; // 道具（附件）
    public int price;             // 收件价格

    private String valueSeparator = "/C03";
    private String labelPrefix = "/C10";

    /** 构建收件邮件文本 */
    public final String buildReceiveText() {
        StringBuffer sb = new StringBuffer();
        sb.append(labelPrefix).append("收件人："); sb.append(valueSeparator).append(recipient).append("\n");
        sb.append(labelPrefix).append("邮件标题："); sb.append("\n").append(valueSeparator).append(subject).append("\n");
        sb.append(labelPrefix).append("邮件正文："); sb.append(valueSeparator).append("\n");
        sb.append(body).append("\n");
        sb.append(labelPrefix).append("附件："); sb.append(valueSeparator).append("\n");
        // The item line appears only when the count is above 0 and an attachment is set, and the
        // count suffix only when the count is above 1: a count of 3 appends X3 after the label.
        // StringBuffer appends a null string field as the text null.
        if (attachCount > 0 && attachment != null) {
            sb.append(attachment.label);
            if (attachCount > 1) {
                sb.append("X").append(attachCount);
            }
            sb.append(valueSeparator).append("\n");
        }
        sb.append(labelPrefix).append("金币："); sb.append(valueSeparator);
        sb.append(coins).append("\n");
        sb.append(labelPrefix).append("收件价格："); sb.append(valueSeparator);
        sb.append(price);
        return sb.toString();
    }

    /** 构建发件邮件文本 */
    public final String buildSendText() {
        StringBuffer sb = new StringBuffer();
        sb.append(labelPrefix).append("发件人："); sb.append(valueSeparator).append(recipient).append("\n");
        sb.append(labelPrefix).append("邮件标题："); sb.append(valueSeparator).append("\n").append(subject).append("\n");
        sb.append(labelPrefix).append("邮件正文："); sb.append(valueSeparator).append("\n");
        sb.append(body).append("\n");
        sb.append(labelPrefix).append("附件："); sb.append(valueSeparator).append("\n");
        // Same attachment rule as buildReceiveText.
        if (attachCount > 0 && attachment != null) {
            sb.append(attachment.label);
            if (attachCount > 1) {
                sb.append("X").append(attachCount);
            }
            sb.append(valueSeparator).append("\n");
        }
        sb.append(labelPrefix).append("金币："); sb.append(valueSeparator); sb.append(coins).append("\n");
        sb.append(labelPrefix).append("收件价格："); sb.append(valueSeparator); sb.append(price).append("\n");
        sb.append(labelPrefix).append("有效期："); sb.append(valueSeparator); sb.append(expiry);
        return sb.toString();
    }
}
