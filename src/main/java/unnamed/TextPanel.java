package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A panel of text lines that shows as many lines as fit, holds, then scrolls the rest up line by
 * line, and after a number of full passes reports that it is done (closed).
 */
public class TextPanel {
    private String[] lines;
    private byte holdFrames;
    private int scrollStep;
    private int startOffset;
    private byte passes;
    private int gap;
    private int offset;
    private int timer;
    private int passCount;

    /**
     * holdFrames: frames the text stands still before and after scrolling; scrollStep: pixels
     * moved per frame; startOffset: the first pass's scroll offset; passes: full passes before the
     * panel reports closed; gap: blank pixels scrolled after the last line.
     */
    public TextPanel(String[] lines, byte holdFrames, int scrollStep, int startOffset, byte passes, int gap) {
        this.holdFrames = holdFrames;
        this.scrollStep = scrollStep;
        this.startOffset = startOffset;
        this.passes = passes;
        this.gap = gap;
        setText(lines, true);
    }

    /**
     * Replaces the lines; with restart the scrolling and the pass count start over.
     */
    public void setText(String[] lines, boolean restart) {
        this.lines = lines;
        if (restart) {
            offset = startOffset;
            timer = 0;
            passCount = 0;
        }
    }

    public void clear() {
        lines = null;
    }

    public boolean hasText() {
        return lines != null && lines.length > 0;
    }

    /**
     * Draws the visible lines inside a height-pixel window at (x, y) and advances the scrolling.
     * Returns true once the text has been shown passes times.
     */
    public boolean drawWithClose(Graphics g, int x, int y, int height, int color, int anchor) {
        if (!hasText()) {
            return false;
        }
        int lineHeight = GameConfig.fontHeight;
        int textHeight = lines.length * lineHeight;
        g.setClip(0, y, GameConfig.screenWidth, height);
        g.setFont(GameConfig.font);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            int lineY = y + i * lineHeight - offset;
            if (lineY + lineHeight > y && lineY < y + height) {
                g.drawString(lines[i], x, lineY, anchor);
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (timer < holdFrames) {
            timer++;
            return false;
        }
        if (textHeight > height && offset < textHeight + gap) {
            offset += scrollStep;
            return false;
        }
        passCount++;
        offset = 0;
        timer = 0;
        return passCount >= passes;
    }
}
