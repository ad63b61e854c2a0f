package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text helpers: splitting and wrapping, measuring and drawing text, marquee rows, scroll bars,
 * panels and cursor moves. textColor is the colour callers set before drawing text.
 * Text may carry colour marks "/Cnn" (two digits; the code writes /C02, /C03 and /C10): a mark is
 * not drawn and switches the rest of the text to colour nn; marks are not counted in widths.
 */
public class Colors {
    public static int textColor;

    /**
     * Colours of the marks /C00 to /C10; -1 keeps the colour the text was drawn with.
     */
    private static final int[] MARK_COLORS = {
            -1, 0xffffff, 0xd00000, 0x0040c0, 0x008000, 0xc06000, 0x800080, 0xc0a000, 0x00a0a0, 0x000000, 0x808080
    };

    /**
     * The mark number at index i of s, or -1 when no mark starts there.
     */
    private static int markAt(String s, int i) {
        if (i + 4 <= s.length() && s.charAt(i) == '/' && s.charAt(i + 1) == 'C') {
            char d1 = s.charAt(i + 2);
            char d2 = s.charAt(i + 3);
            if (d1 >= '0' && d1 <= '9' && d2 >= '0' && d2 <= '9') {
                return (d1 - '0') * 10 + (d2 - '0');
            }
        }
        return -1;
    }

    private static int markColor(int mark, int base) {
        if (mark < 0 || mark >= MARK_COLORS.length || MARK_COLORS[mark] < 0) {
            return base;
        }
        return MARK_COLORS[mark];
    }

    /**
     * Splits s at every delim and wraps each piece to lines no wider than width pixels in font.
     * A null s gives no lines.
     */
    public static String[] split(Font font, String s, char delim, int width) {
        Vector lines = new Vector();
        if (s != null) {
            int start = 0;
            while (true) {
                int end = s.indexOf(delim, start);
                String piece = end < 0 ? s.substring(start) : s.substring(start, end);
                wrapPiece(font, piece, width, lines);
                if (end < 0) {
                    break;
                }
                start = end + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * A wrapped line starts with the colour mark that was in force where it was broken.
     */
    private static void wrapPiece(Font font, String piece, int width, Vector lines) {
        int start = 0;
        int lineWidth = 0;
        String mark = "";
        String lineMark = "";
        for (int i = 0; i < piece.length(); i++) {
            if (markAt(piece, i) >= 0) {
                mark = piece.substring(i, i + 4);
                i += 3;
                continue;
            }
            int w = font.charWidth(piece.charAt(i));
            if (lineWidth + w > width && i > start) {
                lines.addElement(lineMark + piece.substring(start, i));
                start = i;
                lineMark = mark;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lines.addElement(lineMark + piece.substring(start));
    }

    public static int stringWidth(Font font, String s) {
        if (s == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            if (markAt(s, i) >= 0) {
                i += 3;
            } else {
                width += font.charWidth(s.charAt(i));
            }
        }
        return width;
    }

    /**
     * Length of s counted the way input limits count it: a character above 0x7f counts two.
     */
    public static int charCount(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            n += s.charAt(i) > 0x7f ? 2 : 1;
        }
        return n;
    }

    /**
     * Draws s at (x, y) with the anchor. With useColor the text is drawn in color, otherwise in
     * textColor. A null s draws nothing.
     */
    public static void drawText(Graphics g, String s, int x, int y, int color, int anchor, boolean useColor) {
        if (s == null) {
            return;
        }
        int base = useColor ? color : textColor;
        g.setFont(GameConfig.font);
        g.setColor(base);
        if (s.indexOf("/C") < 0) {
            g.drawString(s, x, y, anchor);
            return;
        }
        // With marks the text goes out piece by piece from its left edge.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(GameConfig.font, s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(GameConfig.font, s);
        }
        anchor = (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT;
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            int mark = i < s.length() ? markAt(s, i) : -1;
            if (mark >= 0 || i == s.length()) {
                if (i > start) {
                    String piece = s.substring(start, i);
                    g.drawString(piece, x, y, anchor);
                    x += GameConfig.font.stringWidth(piece);
                }
                if (mark >= 0) {
                    g.setColor(markColor(mark, base));
                    i += 3;
                    start = i + 1;
                }
            }
        }
    }

    /**
     * Draws one row of text inside width pixels; text that does not fit scrolls to its end and
     * back. state carries the scroll from frame to frame: the low two bits are the phase (0 hold
     * at the start, 1 scrolling, 2 hold at the end) and the rest a frame or pixel counter. At the
     * end of each pass 3 is returned once; text that fits returns 0.
     */
    public static short drawMarquee(Graphics g, String s, int x, int y, int width, int color, short state, int anchor) {
        if (s == null) {
            return 0;
        }
        int textWidth = stringWidth(GameConfig.font, s);
        if (textWidth <= width) {
            drawText(g, s, x, y, color, anchor, true);
            return 0;
        }
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            left = x - width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left = x - width;
        }
        int top = y;
        if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - GameConfig.fontHeight;
        }
        int phase = state & 3;
        int counter = state >> 2;
        int offset;
        int result;
        if (phase == 1) {
            offset = counter * 2;
            if (offset >= textWidth - width) {
                offset = textWidth - width;
                result = 2;
            } else {
                result = (counter + 1) << 2 | 1;
            }
        } else if (phase == 2) {
            offset = textWidth - width;
            result = counter >= 10 ? 3 : (counter + 1) << 2 | 2;
        } else {
            if (phase == 3) {
                counter = 0;
            }
            offset = 0;
            result = counter >= 10 ? 1 : (counter + 1) << 2;
        }
        g.setClip(left, top, width, GameConfig.fontHeight);
        drawText(g, s, left - offset, top, color, Graphics.LEFT | Graphics.TOP, true);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        return (short) result;
    }

    /**
     * Draws lines from index offset on, one per font height, as many as fit in height pixels.
     */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int offset, int height, Font font, int color, int anchor) {
        if (lines == null) {
            return;
        }
        int lineHeight = font.getHeight();
        for (int i = offset; i < lines.length && (i - offset + 1) * lineHeight <= height; i++) {
            if (i >= 0 && lines[i] != null) {
                drawText(g, lines[i], x, y + (i - offset) * lineHeight, color, anchor, true);
            }
        }
    }

    /**
     * A 4-pixel-wide bar at x from y over height pixels, with a thumb for position of count.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height, int count, int position) {
        if (count <= 0) {
            return;
        }
        g.setColor(0x7e6300);
        g.fillRect(x + 1, y, 2, height);
        int thumb = height / count;
        if (thumb < 4) {
            thumb = 4;
        }
        int thumbY = count > 1 ? y + (height - thumb) * position / (count - 1) : y;
        g.setColor(0xffe38a);
        g.fillRect(x, thumbY, 4, thumb);
        g.setColor(0x1a1a1a);
        g.drawRect(x, thumbY, 3, thumb - 1);
    }

    /**
     * A rounded panel filled with fill and outlined with border; arcWidth and arcHeight 0 give
     * square corners.
     */
    public static void drawBox(int x, int y, int width, int height, int fill, int border, int arcWidth, int arcHeight, Graphics g) {
        g.setColor(fill);
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        g.setColor(border);
        g.drawRoundRect(x, y, width - 1, height - 1, arcWidth, arcHeight);
    }

    /**
     * The index after key: upKey moves back and downKey forward between min and max, wrapping
     * around when loop is set. Any other key leaves index as it is.
     */
    public static int moveCursor(int index, int key, int upKey, int downKey, int min, int max, boolean loop) {
        if (key == upKey) {
            index--;
            if (index < min) {
                index = loop ? max : min;
            }
        } else if (key == downKey) {
            index++;
            if (index > max) {
                index = loop ? min : max;
            }
        }
        return index;
    }

    /**
     * The top-left corner {x, y} of a width x height box placed at (x, y) with a Graphics anchor.
     */
    public static int[] anchorRect(int x, int y, int width, int height, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        return new int[]{x, y};
    }

    /**
     * Outline colours of the map title bar and of the map hint bar.
     */
    public static int titleColor = 0x3D126D;
    public static int hintColor = 0x1A1A1A;

    /**
     * The bytes read as UTF-8 text in one scrolling row (see drawMarquee); offset is the scroll
     * state from the last frame and the new state is returned.
     */
    public static int drawScrollingText(Graphics g, byte[] hints, int x, int y, int width, int offset) {
        String s;
        try {
            s = new String(hints, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            s = new String(hints);
        }
        return drawMarquee(g, s, x, y, width, textColor, (short) offset, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Outlined text (see GameCanvas.drawTitle) cut off at width pixels around its anchor point.
     */
    public static void drawText(Graphics g, String s, int x, int y, int width, int color, int outlineColor, int anchor) {
        if (s == null) {
            return;
        }
        int[] rect = anchorRect(x, y, width, GameConfig.fontHeight + 2, anchor);
        g.setFont(GameConfig.font);
        g.setClip(rect[0], rect[1] - 1, width, GameConfig.fontHeight + 2);
        GameCanvas.drawTitle(g, s, x, y, color, outlineColor, anchor);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
