/*
 * Shows a full-screen form for moving coins between the wallet and either the personal bank (mode
 * 1) or the guild store (mode 2), using one shared instance. paint draws two balance headers, then
 * one input section for each available field: the bank value comes from setBankBalance and the
 * wallet value from GameData stats[1]. handleKey passes every key to NumericInput.edit for the
 * active field, then handles switching fields, closing and confirming. A confirmed amount is sent
 * as a ServerRequest and its field is emptied. Only setBankBalance changes the shown bank balance;
 * handleKey never writes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 银行画面 —— 双区域布局（上半银行余额 + 下半存取操作） */
public final class BankScreen implements Screen {

    /**
     * Mode 1 enables the withdraw field and uses request id 6504. Any other value shows only the
     * deposit field and uses ids 6506 and 6507.
     */
    private byte mode = 1;         // @1=个人银行, @2=公会仓库
    private static BankScreen instance;

    // 布局缓存（静态）
    private static int headerHeight = 0;  // 头部区域高度 = 2*fontH+4
    /**
     * Both heights are static but are written by the private constructor, which getInstance runs
     * once. onSizeChanged does not recompute them, so they keep the font height from construction
     * time.
     */
    private static int rowHeight = 0;     // 输入区行高 = 2*fontH+15
    /**
     * Reset at the start of each paint and advanced band by band, so it always holds the top of
     * the next band to draw.
     */
    private int drawY = 0;                // 绘制过程临时Y偏移

    private String bankLabel = "银行存款余额";     // 个人银行/公会仓库 标签
    private String walletLabel = "背包现金余额";   // 背包金币标签
    private int bankBalance = 0;            // 银行存款显示值
    /**
     * NumericInput.edit receives the wallet value (stats[1]) as the limit argument while this
     * field is active.
     */
    private int depositAmount = 0;          // 正在输入的存入金额
    /**
     * NumericInput.edit receives bankBalance as the limit argument while this field is active.
     */
    private int withdrawAmount = 0;         // 正在输入的取出金额
    private StringBuffer depositBuffer;    // 存款输入缓冲区
    private StringBuffer withdrawBuffer;   // 取款输入缓冲区
    /**
     * Flipped on each drawAmountField call for the active field, so the cursor blinks at the paint
     * rate.
     */
    private boolean cursorVisible;    // 输入光标闪烁态
    // 当前活动区域：@0=存入, @1=取出
    private byte activeTab = 0;

    public final void setMode(byte m) {
        mode = m;
        // Mode 2 shows only the deposit field, so a screen left on the withdraw field opens on
        // the deposit field again.
        activeTab = 0;
        // A mode other than 1 or 2 keeps the previous label.
        switch (mode) {
            case 1:
                bankLabel = "银行存款余额";
                break;
            case 2:
                bankLabel = "公会仓库存款余额";
                break;
        }
    }

    /**
     * The first call also fixes headerHeight and rowHeight from the current font height.
     */
    public static BankScreen getInstance() {
        if (instance == null) {
            instance = new BankScreen();
        }
        return instance;
    }

    public final void setBankBalance(int balance) {
        bankBalance = balance;
    }

    private BankScreen() {
        // With fontHeight 16 this gives headerHeight 36 (two text rows plus 4) and rowHeight 47.
        headerHeight = (GameConfig.fontHeight << 1) + 4;
        rowHeight = (GameConfig.fontHeight << 1) + 15;
        depositBuffer = new StringBuffer();
        withdrawBuffer = new StringBuffer();
    }

    //  按键处理 — 数字输入 + 上下键切换存/取区 + 确认执行存取
    public final void handleKey(int key) {
        // Every key, including arrows and soft keys, goes to NumericInput.edit first. The edited
        // amount is stored back before any key-specific handling below.
        if (activeTab == 0) {
            GameData data = GameData.getInstance();
            depositAmount = (int) NumericInput.edit(depositBuffer, key, depositAmount, data.stats[1].value, 11);
        } else {
            withdrawAmount = (int) NumericInput.edit(withdrawBuffer, key, withdrawAmount, bankBalance, 11);
        }

        // Keys -1 and -2 switch fields only in mode 1. The field being left is cleared first, so
        // its amount cannot be confirmed later, and the return skips the branches below. In mode 2
        // these keys have no further effect.
        if (key == -1 || key == -2) {
            if (mode == 1) {
                if (activeTab == 0) {
                    depositAmount = 0;
                    depositBuffer.delete(0, depositBuffer.length());
                } else {
                    withdrawAmount = 0;
                    withdrawBuffer.delete(0, withdrawBuffer.length());
                }

                activeTab = (byte) (activeTab == 0 ? 1 : 0);
                return;
            }
        } else if (key == -7) {
            // The screen is popped first and then the active field is emptied, so the shared
            // instance reopens blank on that field.
            GameCanvas.getInstance().popTop();
            if (activeTab == 0) {
                depositAmount = 0;
                depositBuffer.delete(0, depositBuffer.length());
            } else {
                withdrawAmount = 0;
                withdrawBuffer.delete(0, withdrawBuffer.length());
            }
        } else if (key == -6 || key == -5) {
            // Keys -6 and -5 confirm the active field. The request carries byte 0 for a deposit or
            // 1 for a withdrawal, followed by the amount as an int. A zero amount sends nothing
            // and shows a message box instead.
            if (activeTab == 0) {
                if (depositAmount > 0) {
                    ServerRequest req;
                    if (mode == 1) {
                        // Mode 1 passes 6504 as both constructor arguments; every other mode uses
                        // 6506 and 6507.
                        req = new ServerRequest(6504, 6504);
                        req.writeByte((byte) 0);
                        req.writeInt(depositAmount);
                        req.send();
                        // The field is emptied straight after send, and bankBalance is left
                        // unchanged here.
                        depositAmount = 0;
                        depositBuffer.delete(0, depositBuffer.length());
                    } else {
                        req = new ServerRequest(6506, 6507);
                        req.writeByte((byte) 0);
                        req.writeInt(depositAmount);
                        req.send();
                        depositAmount = 0;
                        depositBuffer.delete(0, depositBuffer.length());
                    }
                } else {
                    MessageBox.show("", "你存入的金币不能少于1",
                            (byte) 20);
                }
            } else if (activeTab == 1) {
                if (withdrawAmount > 0) {
                    ServerRequest req;
                    if (mode == 1) {
                        req = new ServerRequest(6504, 6504);
                        req.writeByte((byte) 1);
                        req.writeInt(withdrawAmount);
                        req.send();
                        withdrawAmount = 0;
                        withdrawBuffer.delete(0, withdrawBuffer.length());
                    } else {
                        req = new ServerRequest(6506, 6507);
                        req.writeByte((byte) 1);
                        req.writeInt(withdrawAmount);
                        req.send();
                        withdrawAmount = 0;
                        withdrawBuffer.delete(0, withdrawBuffer.length());
                    }
                } else {
                    MessageBox.show("", "你取回的金币不能少于1",
                            (byte) 20);
                }
            }
        }
    }

    //  绘制银行余额头 + 存入区 + 取出区（仅@1银行模式显示）
    public final void paint(Graphics g) {
        // Bands stack from the top: bank header at 0, wallet header at headerHeight, deposit
        // section at 2*headerHeight, and in mode 1 the withdraw section one rowHeight lower. With
        // fontHeight 16 these are 0, 36, 72 and 119.
        GameCanvas.drawBackground(g);

        //  绘制银行余额头
        g.setColor(5328451);
        // One rectangle of height 2*headerHeight + 10 backs both balance headers.
        g.fillRect(0, 0, GameConfig.screenWidth, (headerHeight << 1) + 10);
        drawY = 0;
        Colors.drawText(g, bankLabel, GameConfig.centerX, 1, 16777215, 17, true);
        g.setColor(9538685);
        // The two overlapping rectangles differ by 1 px on each side and each end, which leaves
        // the frame's corners notched. The third fill then paints the inner area behind the value.
        g.fillRect(15, 2 + GameConfig.fontHeight, GameConfig.screenWidth - 30, GameConfig.fontHeight);
        g.fillRect(16, 1 + GameConfig.fontHeight, GameConfig.screenWidth - 32, GameConfig.fontHeight + 2);
        g.setColor(7237999);
        g.fillRect(16, 2 + GameConfig.fontHeight, GameConfig.screenWidth - 32, GameConfig.fontHeight);
        Colors.drawText(g, String.valueOf(bankBalance), GameConfig.centerX, 2 + GameConfig.fontHeight, 16777215, 17, true);

        // 绘制背包余额头
        drawY = headerHeight;
        // Same frame shape as the bank header, shifted down by headerHeight.
        Colors.drawText(g, walletLabel, GameConfig.centerX, drawY + 1, 16777215, 17, true);
        g.setColor(9538685);
        g.fillRect(15, drawY + 2 + GameConfig.fontHeight, GameConfig.screenWidth - 30, GameConfig.fontHeight);
        g.fillRect(16, drawY + 1 + GameConfig.fontHeight, GameConfig.screenWidth - 32, GameConfig.fontHeight + 2);
        g.setColor(7237999);
        g.fillRect(16, drawY + 2 + GameConfig.fontHeight, GameConfig.screenWidth - 32, GameConfig.fontHeight);
        GameData data = GameData.getInstance();
        // The same stats[1] value serves as the deposit limit in handleKey.
        Colors.drawText(g, String.valueOf(data.stats[1].value), GameConfig.centerX, drawY + 2 + GameConfig.fontHeight, 16777215, 17, true);
        drawY += headerHeight;
        // The deposit section is drawn in both modes, and its highlight follows activeTab.
        drawSection(g, 0, drawY, GameConfig.screenWidth, rowHeight, "请输入存款金额", depositAmount, activeTab == 0);
        if (mode == 1) {
            drawY += rowHeight;
            drawSection(g, 0, drawY, GameConfig.screenWidth, rowHeight, "请输入取款金额", withdrawAmount, activeTab == 1);
        }

        // 绘制底部导航条
        drawY += rowHeight;
        GameCanvas.drawBottomBar(g);
    }

    public final void update() {
    }

    public final boolean isFullScreen() {
        return true;
    }

    public final MenuItem2[] getItems() {
        return null;
    }

    // 清空软键文字
    public final void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel("");
        GameCanvas.getInstance().setRightLabel("");
    }

    public final void setItem(MenuItem2 item) {
    }

    // 绘制单个存/取区域 — 活跃区使用高亮底色
    private void drawSection(Graphics g, int x, int y, int w, int h, String title,
                             int amount, boolean active) {
        if (active) {
            // Both branches draw the same layout; only the box colour and the field background
            // differ. The box starts at x 0, and the field sits at x 30, fontHeight + 6 below the
            // section top.
            GameCanvas.drawBorderedBoxColored(g, 0, y, w, h, 13815751);
            Colors.drawText(g, title, GameConfig.centerX, y + 3, 8282880, 17, true);
            drawAmountField(g, amount, 30, y + 6 + GameConfig.fontHeight, GameConfig.screenWidth - 60, GameConfig.fontHeight, active, 11512474);
        } else {
            GameCanvas.drawBorderedBoxColored(g, 0, y, w, h, 10332835);
            Colors.drawText(g, title, GameConfig.centerX, y + 3, 8282880, 17, true);
            drawAmountField(g, amount, 30, y + 6 + GameConfig.fontHeight, GameConfig.screenWidth - 60, GameConfig.fontHeight, active, 7368034);
        }
    }

    // 绘制金额输入框 — 右4px内边距 → 数字右对齐 → 活跃时末尾闪烁光标
    private void drawAmountField(Graphics g, long amount, int x, int y, int w, int h, boolean active, int bgColor) {
        // The field is filled, then framed with one colour on the top and left edges and another
        // on the bottom and right, giving a bevel.
        g.setColor(bgColor);
        g.fillRect(30, y, w, h);
        g.setColor(9341824);
        g.drawLine(30, y, 30, h + y);
        g.drawLine(30, y, w + 30, y);
        g.setColor(15722959);
        g.drawLine(w + 30, y, w + 30, h + y);
        g.drawLine(31, y + h, w + 30, y + h);
        g.setColor(0);
        // The amount is right-aligned 4 px inside the right edge (RIGHT|TOP). The cursor, LEFT|TOP
        // at 3 px inside, lands just right of the last digit.
        g.drawString(amount + "", w + 30 - 4, y, 8 | 16);
        // Because && short-circuits, cursorVisible toggles only for the active field, so its
        // cursor is drawn on every second paint.
        if (active && (cursorVisible = !cursorVisible)) {
            g.drawString("|", w + 30 - 3, y, 4 | 16);
        }

    }

    public final void onSizeChanged(int width, int height) {
    }
}
