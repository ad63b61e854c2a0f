/*
 * Shows a modal box with an optional title, a word-wrapped message, and either paged text or an
 * ItemList of options. The constructors and onSizeChanged compute the layout fields (width,
 * contentTop, textTop, optionsTop and the heights), which paint then reads. update toggles the
 * blink phase and works out the scroll arrows each tick. handleKey pages the message or forwards
 * the key to the option menu, then handles the soft keys through the listener,
 * GameCanvas.handleAction or popTop, and reports to the callback. availableHeight and visibleRows
 * are static, so each new layout overwrites them for every Dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog implements Screen, ItemListener {

    /**
     * Screen height minus 100 px kept free around the box; static, so it is shared by every
     * instance and recomputed by each layout.
     */
    private static int availableHeight;
    /**
     * Whole font rows that fit in availableHeight, e.g. 220 / 16 = 13; this is the page size for
     * message scrolling, less one row when a title is shown.
     */
    private static int visibleRows;
    private String title;
    private String[] lines;
    private MenuItem2[] options;
    /**
     * Rows the content needs: one for the title if present, plus the message lines, plus one per
     * option in option dialogs.
     */
    private int lineCount;
    /**
     * Index of the first message line drawn; handleKey moves it only in whole pages, so it stays a
     * multiple of the page size.
     */
    private int scrollOffset;
    private ItemList optionMenu;
    /**
     * Height in pixels of the content rows; the box drawn in paint is 32 px taller, and setFooter
     * adds one more row.
     */
    private int contentHeight = GameConfig.screenHeight;
    private int textHeight = GameConfig.screenHeight;
    private int contentTop = 0;
    private int textTop = 0;
    private int optionsTop = 0;
    private MenuItem2 leftOption;
    private MenuItem2 rightOption;
    /**
     * 0 until activate sets it to 5; it decides whether the left soft key closes the dialog and
     * whether onItemAction runs the item's action.
     */
    public byte displayMode;
    private GameCanvas canvas = GameCanvas.getInstance();
    private DialogListener callback;
    private Screen listener;
    private boolean canScrollUp;
    private boolean canScrollDown;
    private int width;
    private boolean scrolling;
    /**
     * Scroll position of the selected option's label, returned by Colors.drawMarquee and fed back
     * on the next frame.
     */
    private short marqueeOffset;
    private boolean centered;
    private boolean fullWidth;
    private boolean numericKeys;
    private String footer;
    public short timeout = -1;
    /**
     * Flipped on every update so the scroll arrows bob by one pixel.
     */
    private boolean blinkPhase;
    /**
     * Last option drawn as selected; a change of item restarts its marquee.
     */
    private MenuItem2 focusedItem;

    public Dialog() {
    }

    /**
     * Layout for a message-only dialog: the content height is capped at visibleRows rows and the
     * box is lifted 10 px above centre. Example: a 320 px screen, a 16 px font, a title and 20
     * lines give lineCount 21 and contentHeight 208. Then contentTop is (320 - 208) / 2 - 10 = 46,
     * textTop is 62 and textHeight is 192.
     */
    public final void layout(String title, String s) {
        // An empty title counts as no title.
        if (title == null || title.equals("")) {
            title = null;
        }

        // Compute the boundaries of the dialog.
        Dialog.availableHeight = GameConfig.screenHeight - 100;
        width = GameConfig.screenWidth;
        // A message dialog always spans the full screen width.
        visibleRows = availableHeight / GameConfig.fontHeight;

        // Wrap the message to fit the layout.
        if (s != null) {
            // The width passed leaves a 12 px margin on each side of the text.
            lines = Colors.split(GameConfig.font, s, '\n',
                    GameConfig.screenWidth - 24);
        }
        // A null title leaves any title set earlier in place.
        if (title != null) {
            this.title = title;
        }
        lineCount = title == null ? 0 : 1;
        lineCount += lines == null ? 0 : lines.length;

        // See if the message fits within the client display.
        if (lineCount < visibleRows) {
            contentHeight = lineCount * GameConfig.fontHeight;
        } else {
            contentHeight = visibleRows * GameConfig.fontHeight;
        }

        // Compute the position of the dialog.
        contentTop = ((GameConfig.screenHeight - contentHeight) >> 1) - 10;
        if (title == null) {
            textTop = contentTop;
            textHeight = contentHeight;
        } else {
            textTop = (contentTop + GameConfig.fontHeight);
            textHeight = contentHeight - GameConfig.fontHeight;
        }
    }

    /**
     * Message-only dialog with no options; handleKey pages it and the soft keys close it.
     */
    public Dialog(String title, String s) {
        layout(title, s);
    }

    public Dialog(String title, String s, MenuItem2[] options) {
        this(title, s, options, false, false);
    }

    /**
     * Option dialog: the options go in an ItemList that calls back into this Dialog to draw each
     * row. Unless fullWidth is set, the box is as wide as its widest text plus 24 px, capped at
     * the screen width. Text is centred by default.
     */
    public Dialog(String title, String s, MenuItem2[] options, boolean numericKeys, boolean fullWidth) {
        this.centered = true;
        this.fullWidth = fullWidth;
        this.numericKeys = numericKeys;

        // Set the title.
        int w;
        if (s == null || s.equals("")) {
            s = null;
        }
        Dialog.availableHeight = GameConfig.screenHeight - 100;
        if (title != null && !title.equals("")) {
            this.title = title;
        } else {
            this.title = null;
        }

        // Wrap the message to fit the layout.
        if (s != null) {
            this.lines = Colors.split(GameConfig.font, s, '\n',
                    GameConfig.screenWidth - 24);
        }
        if (fullWidth) {
            width = GameConfig.screenWidth;
        } else {
            int i = 0;
            width = 0;
            if (this.title != null) {
                width = Colors.stringWidth(GameConfig.font, this.title);
            }
            // Example: if the widest title, option or message line is 150 px, width becomes 174.
            for (i = options.length; --i >= 0;) {
                if ((w = Colors.stringWidth(GameConfig.font, options[i].label)) > width) {
                    width = w;
                }
            }
            if (this.lines != null) {
                for (i = this.lines.length; --i >= 0;) {
                    if ((w = Colors.stringWidth(GameConfig.font, this.lines[i])) > width) {
                        width = w;
                    }
                }
            }
            // Adds 12 px padding on each side; the option menu is later given width - 24 so its
            // rows fit inside that padding.
            width += 12;
            width += 12;
        }
        if (width > GameConfig.screenWidth) {
            width = GameConfig.screenWidth;
        }

        // Compute the boundaries of the dialog.
        visibleRows = Dialog.availableHeight / GameConfig.fontHeight;
        this.options = options;
        // optionMenu takes the keys for this dialog, and its hasAbove/hasBelow drive the scroll
        // arrows.
        optionMenu = new ItemList("");
        optionMenu.setItems(options);
        optionMenu.enableKey5();
        optionMenu.setRenderer(this);

        this.lineCount = this.title == null ? 0 : 1;
        this.lineCount += (this.lines == null ? 0 : this.lines.length);
        this.lineCount += options.length;

        // With no title and no message, the options fill the box from its top and the height is
        // capped at visibleRows rows, so the menu scrolls when it is longer.
        if ((this.title == null) && (this.lines == null || this.lines.length == 0)) {
            if (this.lineCount < Dialog.visibleRows) {
                this.contentHeight = this.lineCount * GameConfig.fontHeight;
            } else {
                this.contentHeight = Dialog.visibleRows * GameConfig.fontHeight;
            }

            this.contentTop = (GameConfig.screenHeight - this.contentHeight) >> 1;
            this.optionsTop = this.contentTop;
            this.textHeight = this.contentHeight;

            optionMenu.setBounds(GameConfig.centerX, this.optionsTop, this.width - 24,
                    this.textHeight, this.numericKeys, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Otherwise the height is not capped: the title, then the lines, then the options are
        // stacked. Example: a title, 2 lines and 3 options at 16 px on a 320 px screen give
        // contentHeight 96, contentTop 112, textTop 128 and optionsTop 160.
        this.contentHeight = this.lineCount * GameConfig.fontHeight;
        this.contentTop = (GameConfig.screenHeight - this.contentHeight) >> 1;
        this.textTop = this.title == null ? this.contentTop
                : this.contentTop + GameConfig.fontHeight;
        this.optionsTop = this.lines == null ? this.textTop
                : (this.textTop + (this.lines.length * GameConfig.fontHeight));
        this.textHeight = this.lines == null ? 0
                : (this.lines.length * GameConfig.fontHeight);
        optionMenu.setBounds(GameConfig.centerX, this.optionsTop, this.width - 24,
                this.options.length * GameConfig.fontHeight, this.numericKeys,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * An empty footer is ignored; any other footer adds one row to the box, below the text.
     * Callers pass a non-null string here.
     */
    public final void setFooter(String footer) {
        if (!footer.equals("")) {
            this.footer = footer;
            this.contentHeight += GameConfig.fontHeight;
        }
    }

    public final void setCentered(boolean centered) {
        this.centered = centered;
    }

    public final void stopScrolling() {
        scrolling = false;
    }

    public final void setListener(Screen listener) {
        this.listener = listener;
    }

    /**
     * For a message dialog, -2 or the 8 key (code 56) shows the next page and -1 or the 2 key
     * (code 50) the previous one. For example, 20 lines with a 12-row page scroll from 0 to 12,
     * and then scrolling down clears the scrolling flag. Option dialogs pass every key to
     * optionMenu first. The soft keys are handled after that in both cases.
     */
    public final void handleKey(int keyCode) {
        if (options == null && lines != null) {
            int maxLines = visibleRows;
            if (title != null) {
                --maxLines;
            }
            if (maxLines < lines.length) {
                if (keyCode == -2 || keyCode == 56) {
                    if (scrollOffset + maxLines < lines.length) {
                        scrollOffset += maxLines;
                    } else {
                        scrolling = false;
                    }
                } else if (keyCode == -1 || keyCode == 50) {
                    if (scrollOffset > 0) {
                        scrollOffset -= maxLines;
                    }
                }
            }
        } else if (options != null) {
            optionMenu.handleKey(keyCode);
        }

        // Right soft-key
        if (keyCode == -7) {
            if (listener != null) {
                listener.handleKey(keyCode);
            } else if (leftOption == null && rightOption == null) {
                canvas.popTop();
            } else if (rightOption != null) {
                GameCanvas.handleAction(rightOption, this);
            }
            if (callback != null) {
                callback.onDialogResult(this, (byte) 1, (byte) 2);
            }
        } // Left soft-key
        else if (options == null && (keyCode == -6 || keyCode == -5 || keyCode == 53)) {
            if (leftOption == null && rightOption == null) {
                switch (displayMode) {
                    case 0:
                        canvas.popTop();
                        break;
                    case 5:
                        canvas.popTop();
                        break;
                    default:
                        break;
                }
            } else if (leftOption != null) {
                GameCanvas.handleAction(leftOption, this);
            }
            if (callback != null) {
                callback.onDialogResult(this, (byte) 1, (byte) 1);
            }
        }
    }

    /**
     * The box is centred horizontally and starts 16 px above contentTop. It is 32 px taller than
     * the content, which leaves room for the arrows and padding.
     */
    public final void paint(Graphics graphics) {
        GameCanvas.drawBorderedBoxColored(graphics,
                (GameConfig.screenWidth - width) >> 1, this.contentTop - 10 - 6, this.width, this.contentHeight + 32,
                13815751);

        if (canScrollUp) {
            ImageLoader.getInstance().drawImage(graphics, "/ui/a/0.png", GameConfig.centerX, blinkPhase
                    ? this.contentTop - 10 - 6 + 6
                    : this.contentTop - 10 - 6 + 5, Graphics.TOP | Graphics.HCENTER);
        }
        if (canScrollDown) {
            ImageLoader.getInstance().drawImage(graphics, "/ui/a/1.png", GameConfig.centerX, blinkPhase
                    ? this.contentTop - 10 - 6 + this.contentHeight + 32 - 6
                    : this.contentTop - 10 - 6 + this.contentHeight + 32 - 5, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (options == null) {
            // Draw the title.
            Colors.textColor = 0x1a1a1a;
            Colors.drawText(graphics, title, GameConfig.centerX, contentTop, 0x7e6300, Graphics.TOP | Graphics.HCENTER,
                    true);

            // A single line, or a centred dialog, is centred on screen; several lines in an
            // uncentred dialog start 12 px from the left edge.
            if (centered || lines == null || lines.length <= 1) {
                // Draw the message.
                Colors.drawLines(graphics, lines, GameConfig.centerX, textTop, scrollOffset, textHeight, GameConfig.font,
                        Colors.textColor,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                // Draw the message left justified.
                Colors.drawLines(graphics, lines, 12, textTop, scrollOffset, textHeight, GameConfig.font,
                        Colors.textColor,
                        Graphics.LEFT | Graphics.TOP);
            }

            // Draw scrollbar:
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (lines != null && lines.length > 1) {
                int maxLines = visibleRows;
                if (title != null) {
                    --maxLines;
                }
                // Number of pages, rounded up. For example, 20 lines at 12 per page give 2 pages,
                // and the bar shows page scrollOffset / maxLines.
                int totalPages = (lines.length + maxLines - 1) / maxLines;
                if (totalPages > 1) {
                    Colors.drawScrollBar(graphics, GameConfig.screenWidth - 11,
                            this.textTop,
                            this.textHeight,
                            totalPages,
                            scrollOffset / maxLines);
                }
            }

            if (footer != null) {
                // The footer is right-aligned 12 px from the screen edge, just below the text
                // area.
                Colors.drawText(graphics, footer, GameConfig.screenWidth - 12, this.textTop + this.textHeight,
                        0x7e6300, Graphics.TOP | Graphics.RIGHT, true);
            }
        } else {
            // Draw the title.
            Colors.textColor = 0x1a1a1a;
            if (title != null) {
                Colors.drawText(graphics, title, GameConfig.centerX, contentTop, 0x7e6300, Graphics.TOP | Graphics.HCENTER,
                        true);
            }
            if (lines != null && lines.length > 0) {
                if (centered || lines.length <= 1) {
                    // Draw the message.
                    Colors.drawLines(graphics, lines, GameConfig.centerX, textTop, scrollOffset, textHeight, GameConfig.font,
                            Colors.textColor,
                            Graphics.TOP | Graphics.HCENTER);
                } else {
                    // Draw the message left justified.
                    Colors.drawLines(graphics, lines, 12, textTop, scrollOffset, textHeight, GameConfig.font,
                            Colors.textColor,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            optionMenu.paint(graphics);
        }
    }

    /**
     * Called each tick. In a message dialog the arrows are recomputed only when the text is longer
     * than one page; otherwise they keep their earlier values, which start as false.
     */
    public final void update() {
        blinkPhase = !blinkPhase;
        // Work out whether the scroll arrows are needed.
        if (options == null && lines != null) {
            int maxLines = visibleRows;
            if (title != null) {
                --maxLines;
            }
            if (maxLines < lines.length) {
                if ((scrollOffset + maxLines) < lines.length) {
                    canScrollDown = true;
                } else {
                    canScrollDown = false;
                }
                if (scrollOffset > 0) {
                    canScrollUp = true;
                } else {
                    canScrollUp = false;
                }
            }
        } else if (options != null) {
            canScrollUp = optionMenu.hasAbove();
            canScrollDown = optionMenu.hasBelow();
        }
    }

    public final boolean isFullScreen() {
        return false;
    }

    /**
     * A null soft-key title is replaced with an empty string on the passed MenuItem2 itself, so
     * showSoftKeys never passes a null title.
     */
    public final void setSoftKeys(MenuItem2 left, MenuItem2 right) {
        leftOption = left;
        rightOption = right;

        if (leftOption != null && leftOption.label == null) {
            leftOption.label = "";
        }
        if (rightOption != null && rightOption.label == null) {
            rightOption.label = "";
        }
    }

    /**
     * With no soft-key options both labels are set to an empty string; otherwise only a missing
     * side is set to null.
     */
    public final void showSoftKeys() {
        if (leftOption == null && rightOption == null) {
            GameCanvas.getInstance().setLeftLabel("");
            GameCanvas.getInstance().setRightLabel("");
        } else {
            if (leftOption != null) {
                GameCanvas.getInstance().setLeftLabel(leftOption.label);
            } else {
                GameCanvas.getInstance().setLeftLabel(null);
            }

            if (rightOption != null) {
                GameCanvas.getInstance().setRightLabel(rightOption.label);
            } else {
                GameCanvas.getInstance().setRightLabel(null);
            }
        }
    }

    /**
     * Screen methods with nothing to do for a dialog: getItems returns null and setItem ignores
     * its argument.
     */
    public final MenuItem2[] getItems() {
        return null;
    }

    public final void setItem(MenuItem2 o) {
    }

    /**
     * Called by optionMenu when an option is chosen. The listener gets the item first; the item's
     * own action runs only after activate has set display mode 5.
     */
    public final void onItemAction(MenuItem2 opt) {
        if (listener != null) {
            listener.setItem(opt);
        }
        switch (displayMode) {
            case 5:
                GameCanvas.handleAction(opt, this);
                break;
            default:
                break;
        }
    }

    /**
     * The x argument is not used: the label is centred on screen, or starts 12 px inside the box's
     * left edge.
     */
    public final void drawItemNormal(Graphics graphics, MenuItem2 item, int x, int top) {
        Colors.textColor = 0x1a1a1a;
        if (centered) {
            Colors.drawText(graphics, item.label, GameConfig.centerX, top, Colors.textColor, Graphics.TOP | Graphics.HCENTER, true);
        } else {
            Colors.drawText(graphics, item.label, ((GameConfig.screenWidth - width) >> 1) + 12, top, Colors.textColor,
                    Graphics.LEFT | Graphics.TOP, true);
        }
    }

    /**
     * The highlight bar is 12 px wider than the label text. Long labels scroll as a marquee within
     * the screen width less 24 px.
     */
    public final void drawItemSelected(Graphics graphics, MenuItem2 item, int x, int top, int textWidth) {
        if (focusedItem != item) {
            marqueeOffset = 0;
            focusedItem = item;
        }
        graphics.setColor(0xfffef3);
        if (centered) {
            graphics.fillRect(GameConfig.screenWidth - textWidth - 12 >> 1, top, textWidth + 12, GameConfig.fontHeight);
        } else {
            graphics.fillRect(x - 6, top, textWidth + 12, GameConfig.fontHeight);
        }
        Colors.textColor = 0x1a1a1a;
        if (centered) {
            marqueeOffset = Colors.drawMarquee(graphics, item.label, GameConfig.centerX, top,
                    GameConfig.screenWidth - 12 - 12,
                    Colors.textColor, marqueeOffset, Graphics.TOP | Graphics.HCENTER);
        } else {
            marqueeOffset = Colors.drawMarquee(graphics, item.label, ((GameConfig.screenWidth - width) >> 1) + 12, top,
                    GameConfig.screenWidth - 12 - 12,
                    Colors.textColor, marqueeOffset, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final MenuItem2 getFocusedItem() {
        return focusedItem;
    }

    /**
     * The state argument is ignored; display mode is always set to 5.
     */
    public final void activate(byte state) {
        this.displayMode = 5;
    }

    public final void setCallback(DialogListener callback) {
        this.callback = callback;
    }

    /**
     * The size arguments are unused. This repeats the same layout as the constructors, so it reflects
     * the current screen size, and then adds the footer row back, which setFooter had added
     * before.
     */
    public final void onSizeChanged(int width, int height) {
        // An options array of length zero falls through to the message-only layout below.
        if (options != null && (options.length > 0)) {
            Dialog.availableHeight = GameConfig.screenHeight - 100;

            if (this.fullWidth) {
                this.width = GameConfig.screenWidth;
            } else {
                int i = 0;
                this.width = 0;
                int w = 0;
                if (this.title != null) {
                    this.width = Colors.stringWidth(GameConfig.font, this.title);
                }
                for (i = this.options.length; --i >= 0;) {

                    if ((w = Colors.stringWidth(GameConfig.font, this.options[i].label)) > this.width) {
                        this.width = w;
                    }
                }
                if (this.lines != null) {
                    for (i = this.lines.length; --i >= 0;) {

                        if ((w = Colors.stringWidth(GameConfig.font, this.lines[i])) > this.width) {
                            this.width = w;
                        }
                    }
                }
                this.width += 12;
                this.width += 12;
            }

            if (this.width > GameConfig.screenWidth) {
                this.width = GameConfig.screenWidth;
            }

            visibleRows = Dialog.availableHeight / GameConfig.fontHeight;
            this.lineCount = this.title == null ? 0 : 1;
            this.lineCount += (this.lines == null ? 0 : this.lines.length);
            this.lineCount += this.options.length;

            if ((this.title == null) && (this.lines == null || this.lines.length == 0)) {
                if (lineCount < Dialog.visibleRows) {
                    this.contentHeight = lineCount * GameConfig.fontHeight;
                } else {
                    this.contentHeight = Dialog.visibleRows * GameConfig.fontHeight;
                }

                this.contentTop = (GameConfig.screenHeight - this.contentHeight) >> 1;
                this.optionsTop = this.contentTop;
                this.textHeight = this.contentHeight;

                optionMenu.setBounds(GameConfig.centerX, this.optionsTop, this.width - 24, this.textHeight, this.numericKeys,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                this.contentHeight = this.lineCount * GameConfig.fontHeight;
                this.contentTop = (GameConfig.screenHeight - this.contentHeight) >> 1;
                this.textTop = this.title == null ? this.contentTop
                        : this.contentTop + GameConfig.fontHeight;
                this.optionsTop = this.lines == null ? this.textTop
                        : this.textTop + (this.lines.length * GameConfig.fontHeight);
                this.textHeight = this.lines == null ? 0
                        : this.lines.length * GameConfig.fontHeight;
                optionMenu.setBounds(GameConfig.centerX, this.optionsTop, this.width - 24,
                        this.options.length * GameConfig.fontHeight,
                        this.numericKeys, Graphics.TOP | Graphics.HCENTER);
            }

            if (this.footer != null && !this.footer.equals("")) {
                this.contentHeight += GameConfig.fontHeight;
            }
        } else {
            // Same as layout(): full width, height capped at visibleRows rows, and the box raised
            // 10 px above centre.
            Dialog.availableHeight = GameConfig.screenHeight - 100;
            this.width = GameConfig.screenWidth;
            visibleRows = Dialog.availableHeight / GameConfig.fontHeight;
            this.lineCount = this.title == null ? 0 : 1;
            this.lineCount += (this.lines == null ? 0 : this.lines.length);

            // See if the message fits within the client display.
            if (this.lineCount < visibleRows) {
                this.contentHeight = this.lineCount * GameConfig.fontHeight;
            } else {
                this.contentHeight = Dialog.visibleRows * GameConfig.fontHeight;
            }

            // Compute the position of the dialog.
            this.contentTop = ((GameConfig.screenHeight - this.contentHeight) >> 1) - 10;
            if (this.title == null) {
                this.textTop = this.contentTop;
                this.textHeight = this.contentHeight;
            } else {
                this.textTop = (this.contentTop + GameConfig.fontHeight);
                this.textHeight = this.contentHeight - GameConfig.fontHeight;
            }

            if (this.footer != null && !this.footer.equals("")) {
                this.contentHeight += GameConfig.fontHeight;
            }
        }
    }

    /**
     * Starts the dialog with no soft-key actions (as a new dialog has).
     */
    public final void initSoftKeys() {
        leftOption = null;
        rightOption = null;
    }
}
