package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A number prompt: a titled box with a message and a number typed with the digit keys (left
 * deletes the last digit). Confirm reports (this, 2, 1) to the listener, the right soft key
 * (this, 2, 2). text is handed back with the number when confirmed.
 */
public class NumericInput implements Screen {
    public String text;
    private DialogListener listener;
    private String title;
    private String[] lines;
    private String leftLabel;
    private String rightLabel;
    private boolean masked;
    private long value;
    private long limit = Long.MAX_VALUE;
    private StringBuffer buffer = new StringBuffer();

    public NumericInput(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * leftLabel and rightLabel null give the default soft-key look; masked draws the digits as '*'.
     */
    public void setup(String title, String message, String leftLabel, String rightLabel, boolean masked) {
        this.title = title;
        this.lines = Colors.split(GameConfig.font, message, '\n', GameConfig.screenWidth - 24);
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.masked = masked;
    }

    /**
     * The number the prompt starts with.
     */
    public void setValue(long value) {
        this.value = value;
        buffer.setLength(0);
        if (value > 0L) {
            buffer.append(value);
        }
    }

    /**
     * The largest number that can be entered.
     */
    public void setLimit(int limit) {
        this.limit = limit;
        if (value > limit) {
            setValue(limit);
        }
    }

    public long getValue() {
        return value;
    }

    /**
     * Applies key to the digits in buffer: a digit key appends (up to maxDigits digits), left
     * deletes the last digit. The number is kept at most max; any other key returns current.
     */
    public static long edit(StringBuffer buffer, int key, long current, long max, int maxDigits) {
        if (key >= 48 && key <= 57) {
            if (buffer.length() == 1 && buffer.charAt(0) == '0') {
                buffer.setLength(0);
            }
            if (buffer.length() < maxDigits) {
                buffer.append((char) key);
            }
        } else if (key == -3) {
            if (buffer.length() > 0) {
                buffer.setLength(buffer.length() - 1);
            }
        } else {
            return current;
        }
        long v = buffer.length() == 0 ? 0L : Long.parseLong(buffer.toString());
        if (v > max) {
            v = max;
            buffer.setLength(0);
            buffer.append(v);
        }
        return v;
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        if (keyCode == -6 || keyCode == -5) {
            listener.onDialogResult(this, (byte) 2, (byte) 1);
        } else if (keyCode == -7) {
            listener.onDialogResult(this, (byte) 2, (byte) 2);
        } else {
            value = edit(buffer, keyCode, value, limit, 11);
        }
    }

    public void paint(Graphics g) {
        int rows = (lines == null ? 0 : lines.length) + (title == null ? 0 : 1) + 1;
        int height = rows * GameConfig.fontHeight + 8;
        int top = (GameConfig.screenHeight - height) >> 1;
        GameCanvas.drawBorderedBoxColored(g, 0, top - 16, GameConfig.screenWidth, height + 32, 13815751);
        int y = top;
        if (title != null) {
            Colors.drawText(g, title, GameConfig.centerX, y, 0x7e6300, Graphics.TOP | Graphics.HCENTER, true);
            y += GameConfig.fontHeight;
        }
        if (lines != null) {
            Colors.drawLines(g, lines, 12, y, 0, lines.length * GameConfig.fontHeight, GameConfig.font, 0x1a1a1a,
                    Graphics.LEFT | Graphics.TOP);
            y += lines.length * GameConfig.fontHeight;
        }
        String shown = buffer.toString();
        if (masked) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        g.setColor(0xfffef3);
        g.fillRect(12, y + 4, GameConfig.screenWidth - 24, GameConfig.fontHeight);
        g.setColor(0x1a1a1a);
        g.drawRect(12, y + 4, GameConfig.screenWidth - 25, GameConfig.fontHeight - 1);
        Colors.drawText(g, shown + "_", 14, y + 4, 0x1a1a1a, Graphics.LEFT | Graphics.TOP, true);
    }

    public MenuItem2[] getItems() {
        return null;
    }

    public void setItem(MenuItem2 item) {
    }

    public boolean isFullScreen() {
        return false;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel(leftLabel == null ? "" : leftLabel);
        GameCanvas.getInstance().setRightLabel(rightLabel == null ? "" : rightLabel);
    }
}
