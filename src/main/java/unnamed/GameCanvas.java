/*
 * Drives the game's display: one full-screen canvas keeps a stack whose entries are either Screen
 * objects painted on this canvas or LCDUI Displayables handed to the device display, and
 * currentDisplay records which of the two the device last showed. The run loop asks for a repaint
 * about every 100 ms. paint gives the key stored by keyPressed to the top Screen, draws the
 * visible Screens bottom-up, then adds soft-key labels, a wait bar and queued message bars.
 * handleAction turns action codes into server requests, stack changes or shutdown, and clearing
 * running makes run close the client and destroy the MIDlet.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import start.StartGame;

/**
 * Implements DialogListener through onDialogResult and Runnable through run, the frame loop.
 */
public final class GameCanvas extends Canvas implements DialogListener, Runnable {
    /**
     * Stack of entries with the top last. It mixes Screen objects painted by this canvas and
     * Displayables shown through setCurrent, so every reader checks the type with instanceof.
     */
    private ObjectList screenStack;
    // 0xFFFFFF means that no key is pending
    private int keyCode = 0xFFFFFF;
    /**
     * Cleared by codes -92 and -88, by service kind 99 under code -388, and by confirmExit when
     * there is no exit URL. run leaves its loop at the next check and shuts down.
     */
    public boolean running = true;
    /**
     * Target length of one frame in milliseconds. run sleeps for whatever part of it the frame did
     * not use.
     */
    private long frameInterval = 100L;
    private long sleepTime;
    private long frameStart;
    /**
     * Soft-key text for the bottom-left corner. paint maps "MENU", "UPDATE" and the empty string
     * to images and draws any other value as outlined text; null draws nothing.
     */
    private String leftLabel;
    /**
     * Bottom-right counterpart: "BREAK" and the empty string map to images, and other text is
     * drawn outlined.
     */
    private String rightLabel;
    private static GameCanvas instance;
    /**
     * Frames the wait bar stays up. While it is above zero, paint draws the bar, counts it down
     * once per paint and withholds keys from the top Screen.
     */
    private int waitTimer;
    private TextPanel noticePanel;
    /**
     * Set by the first paint after it has read the font, sized the layout and loaded resources.
     * Until then sizeChanged does not forward sizes to screens.
     */
    private static boolean initialized;
    /**
     * Makes sure the start screen is pushed only once, on the first paint.
     */
    private static boolean startScreenShown;
    /**
     * Whatever was last passed to setCurrent, this canvas or a Displayable entry. It is compared
     * before each setCurrent so an unchanged target is not set again, and run uses it to tell
     * whether the canvas is showing.
     */
    private Displayable currentDisplay;
    /**
     * Message queues filled by addMessage: kind 1 goes here and kind 2 to bottomMessages. Only the
     * head of each queue is shown, and when both hold messages, bottomMessages is drawn one bar
     * above this one.
     */
    private ObjectList topMessages;
    private ObjectList bottomMessages;
    /**
     * Per-queue scroll state returned by drawMessageBar and passed back to it on the next frame.
     */
    private short topMessageScroll;
    private short bottomMessageScroll;
    /**
     * Extra pixels by which the message bars and the notice panel are lifted off the bottom edge.
     */
    public static int bottomOffset;
    /**
     * Set by drawNotice when the notice panel is drawn and cleared at the end of every paint. The
     * message bars move up above the panel only on frames where it was drawn.
     */
    private boolean wideBar;
    /**
     * Read by run after the loop ends. A non-empty value is passed to platformRequest before the
     * MIDlet is destroyed.
     */
    public String pendingUrl;
    /**
     * Notice state: 1 blocks showNotice and clears the panel, 0 lets drawNotice show it and
     * schedules a refresh, and other values are only stored.
     */
    private byte state;
    /**
     * True while paint runs. run waits on it, and the finally block in paint clears it even when
     * painting throws.
     */
    private boolean painting;
    /**
     * Translucent tile for the message bars. It is built on the first call from that call's bar
     * height and reused for both queues afterwards.
     */
    private int[] msgBarPattern;
    /**
     * Frame counter from 0 to 39 that sets how many dots follow the wait text.
     */
    private int dotPhase;
    /**
     * Set by setState(0). drawNotice consumes it to create or refill the notice panel once.
     */
    private boolean pendingNoticeRefresh;
    /**
     * Translucent tile for the notice panel. It is kept apart from msgBarPattern because the panel
     * is taller than a message bar.
     */
    private int[] dialogPattern;
    /**
     * Graphics of a 1x1 image. GameState.render draws into it when its output is not wanted on
     * screen, so it still runs every frame.
     */
    private final Graphics offscreenGraphics = Image.createImage(1, 1).getGraphics();

    /**
     * Creates the canvas on the first call and returns the same object afterwards. handleAction
     * reaches it through the static instance field, so this must have been called before any
     * action arrives.
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    /**
     * Marks the canvas itself as the current display target and switches to full-screen mode.
     * GameData.getInstance is called once before any frame runs, and its result is unused here.
     */
    private GameCanvas() {
        currentDisplay = this;
        screenStack = new ObjectList(5);
        setFullScreenMode(true);
        GameData.getInstance();
    }

    /**
     * Recomputes the shared layout values from the new canvas size. Once the first paint has set
     * everything up, it also passes the size to every Screen in the stack.
     */
    public final void sizeChanged(int width, int height) {
        GameConfig.screenWidth = width;
        GameConfig.screenHeight = height;

        GameConfig.centerX = GameConfig.screenWidth >> 1;
        GameConfig.centerY = GameConfig.screenHeight >> 1;
        GameConfig.groundY = GameConfig.centerY;

        // Subtraction binds tighter than >>, so this is (width-176)>>1. A 240x320 canvas gives
        // offsetX 32 and offsetY 56, and a screen narrower than 176 gives a negative offset.
        GameConfig.offsetX = GameConfig.screenWidth - 176 >> 1;
        GameConfig.offsetY = GameConfig.screenHeight - 208 >> 1;
        GameConfig.scrollX = GameConfig.screenWidth - 6;
        // Before initialization nothing is forwarded. Only Screen entries are told the new size;
        // Displayable entries are skipped.
        if (initialized) {
            Object[] screens = screenStack.toArray();
            for (int i = 0; i < screens.length; i++) {
                Object o;
                if ((o = screens[i]) instanceof Screen) {
                    ((Screen) o).onSizeChanged(width, height);
                }
            }
        }

    }

    /**
     * Adds a Screen on top without first removing an earlier entry of it, and reapplies its soft
     * keys. If a Displayable was showing, it switches the device back to this canvas.
     */
    public final void pushScreen(Screen screen) {
        screenStack.add(screen);
        screen.showSoftKeys();
        if (currentDisplay != this) {
            StartGame.display.setCurrent(this);
            currentDisplay = this;
        }
    }

    /**
     * Counts every entry, Displayables included.
     */
    public final int screenCount() {
        return screenStack.size();
    }

    /**
     * The timeout is counted in painted frames, not milliseconds. paint removes the dialog when it
     * reaches zero.
     */
    public final void showDialogWithTimeout(Dialog dialog, short timeout) {
        dialog.timeout = timeout;
        pushScreen(dialog);
    }

    /**
     * Moves a Displayable to the top. The remove before add lets an entry already in the stack
     * move up instead of being added again. setCurrent is only called when the device shows
     * something else.
     */
    public final void pushScreen(Displayable display) {
        screenStack.remove(display);
        screenStack.add(display);
        if (this.currentDisplay != display) {
            StartGame.display.setCurrent(display);
            this.currentDisplay = display;
        }
    }

    /**
     * Removes one entry under the canvas lock, then brings the device display in line with
     * whatever is now on top. Null and entries not in the stack are ignored, so removing the same
     * dialog twice is harmless.
     */
    public final void removeScreen(Screen screen) {
        if (screen == null) {
            return;
        }
        synchronized (this) {
            if (screenStack.indexOf(screen) < 0) {
                return;
            }
            screenStack.remove(screen);
        }
        refreshTop();
    }

    /**
     * Removes the entries at index from and above. With all false, only Screen entries go and
     * Displayables stay. For [A Screen, B Displayable, C Screen], popScreensFrom(1, false) leaves
     * [A, B], and refreshTop then shows B.
     */
    public final void popScreensFrom(int from, boolean all) {
        Object o;
        // A from past the top changes nothing. A from equal to the size removes nothing but still
        // refreshes the display.
        if (screenStack.size() < from) {
            return;
        }
        synchronized (this) {
            int index = screenStack.size();
            // Walking from the top down means removeAt never shifts an index the loop has yet to
            // visit.
            while (--index >= from) {
                o = screenStack.get(index);
                // without "all" only canvas screens are removed
                if (all || o instanceof Screen) {
                    screenStack.removeAt(index);
                }
            }
        }
        refreshTop();
    }

    /**
     * Pops the given screen and everything above it. A screen not in the stack is ignored.
     */
    public final void popScreen(Screen screen, boolean all) {
        int index;
        if ((index = screenStack.indexOf(screen)) < 0) {
            return;
        }
        popScreensFrom(index, all);
    }

    /**
     * This brings the device display in line with the new top entry. The newly exposed Screen shows
     * its soft-key labels again. An empty stack changes nothing.
     */
    private void refreshTop() {
        Object o;
        if ((o = peekScreen()) != null) {
            if (o instanceof Displayable) {
                if (currentDisplay != o) {
                    Displayable displayable = (Displayable) o;
                    StartGame.display.setCurrent(displayable);
                }
                currentDisplay = (Displayable) o;
                return;
            }
            if (o instanceof Screen) {
                if (currentDisplay != this) {
                    StartGame.display.setCurrent(this);
                }
                ((Screen) o).showSoftKeys();
                currentDisplay = this;
            }
        }
    }

    /**
     * The unlocked size check is a shortcut. The size is checked again under the lock that
     * removeScreen and popScreensFrom hold, because an entry may be removed in between.
     */
    public final Object peekScreen() {
        if (screenStack.size() == 0) {
            return null;
        }
        Object o = null;
        synchronized (this) {
            if (screenStack.size() > 0) {
                o = screenStack.get(screenStack.size() - 1);
            }
        }
        return o;
    }

    /**
     * Returns the first entry from the top that is not an overlay Screen, or the bottom entry
     * if every entry above it is an overlay Screen. Null only for an empty stack.
     */
    public final Object peekVisibleScreen() {
        int size;
        if ((size = screenStack.size()) == 0) {
            return null;
        }
        Object o = null;
        synchronized (this) {
            if (size > 0) {
                o = screenStack.get(size - 1);
                size--;
                // Example for [G full-screen, D overlay, E overlay]: o starts at E with size 2,
                // steps to D with size 1, then to G with size 0, and the loop ends on G. Unlike
                // the walk in paint, a Displayable entry stops the walk at once.
                for (; size > 0 && o instanceof Screen && !((Screen) o).isFullScreen(); o = screenStack.get(size - 1), size--) { }
            }
        }
        return o;
    }

    /**
     * Returns null for an empty stack or an index at or past the top. Index 0 is the bottom entry.
     */
    public final Object screenAt(int i) {
        if (screenStack.size() == 0 || i >= screenStack.size()) {
            return null;
        }
        return screenStack.get(i);
    }

    /**
     * Removes the top entry without checking the size, so the stack must not be empty. It then
     * refreshes the display for the new top.
     */
    public final void popTop() {
        screenStack.removeAt(screenStack.size() - 1);
        refreshTop();
    }

    /**
     * Only the latest press is kept. paint hands it to the top Screen on the next frame and then
     * clears it, so a second press before that frame replaces the first.
     */
    public final void keyPressed(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Which key was released is not passed on; GameState.releaseKey is called for every release.
     */
    protected final void keyReleased(int key) {
        GameState.releaseKey();
    }

    /**
     * Paints one frame. The first call also sets up the font, layout and resources and pushes the
     * start screen. Drawing order is the visible Screens bottom-up, then soft-key labels, wait bar
     * and message bars, so later items cover earlier ones.
     */
    protected final void paint(Graphics graphics) {
        Graphics graphics1 = graphics;
        painting = true;

        try {
            graphics1.setFont(GameConfig.font);
            GameCanvas manager;
            if (!initialized) {
                // The font now set on the Graphics becomes GameConfig.font, and its height sizes
                // every bar and panel.
                GameConfig.fontHeight = (GameConfig.font = graphics1.getFont()).getHeight();
                manager = this;
                // Sizes the layout from the canvas itself. initialized is still false at this
                // point, so screens are not told this first size.
                sizeChanged(manager.getWidth(), manager.getHeight());
                ResourceLoader.load();
                initialized = true;
            }
            if (!startScreenShown) {
                // Pushed during the first paint, so the screen walk just below already includes
                // it.
                pushScreen(StartScreen.getInstance());
                startScreenShown = true;
            }
            Object[] screens;
            // With an empty stack no screen is drawn, but the soft keys and bars below still are.
            if ((screens = screenStack.toArray()).length > 0) {
                // The walk goes down from the top past overlay Screens and past non-Screen
                // entries. It stops at the first full-screen Screen or at index 0.
                int i;
                // find the lowest screen from which drawing has to start
                for (i = screens.length - 1; i > 0 && (screens[i] instanceof Screen && !((Screen) screens[i]).isFullScreen() || !(screens[i] instanceof Screen)); i--) { }
                // If the lowest drawn entry is not GameState itself, GameState renders into the
                // off-screen image so it still runs. If it is, rendering is left to that entry.
                if (screens[i] instanceof GameState) { }
                else {
                    GameState.getInstance().render(offscreenGraphics);
                }
                // Draws upward from that entry so higher overlays land on top. Non-Screen entries
                // in the range are skipped.
                for (; i < screens.length; i++) {
                    if (screens[i] instanceof Screen) {
                        Screen screen = (Screen) screens[i];
                        // Only the top entry gets the pending key and update; lower screens are
                        // just painted. While the wait bar is up the key is withheld, and since it
                        // is cleared at the end of paint, it is lost.
                        if (i == screens.length - 1) {
                            if (waitTimer <= 0 && keyCode != 0xFFFFFF) {
                                screen.handleKey(keyCode);
                            }
                            screen.update();
                        }
                        screen.paint(graphics1);
                        // For a Dialog, timeout serves as a frame countdown. A negative
                        // value never expires. For a value n >= 0, the dialog is removed on the
                        // frame that finds 0, which is painted frame n+1. Example: 15 gives about
                        // 1.6 s at the 100 ms frame interval.
                        if (screen instanceof Dialog) {
                            Dialog dialog;
                            // Every Dialog in the drawn range counts down, not only the top one.
                            if ((dialog = (Dialog) screen).timeout == 0) {
                                removeScreen(screen);
                            } else if (dialog.timeout > 0) {
                                dialog.timeout--;
                            }
                        }
                    }
                }
            }
            Graphics graphics2 = graphics1;
            manager = this;
            if (leftLabel != null) {
                // Anchor 36 is Graphics.BOTTOM|LEFT and 40 below is BOTTOM|RIGHT, so the labels
                // sit in the lower corners. Text labels are anchored one pixel below the screen's
                // last row.
                if (manager.leftLabel.equals("MENU")) {
                    ImageLoader.getInstance().drawImage(graphics2, "/ui/a/8.png", 1, GameConfig.screenHeight - 1, 36);
                } else if (manager.leftLabel.equals("UPDATE")) {
                    ImageLoader.getInstance().drawImage(graphics2, "/ui/8.png", 1, GameConfig.screenHeight - 1, 36);
                } else if (manager.leftLabel.equals("")) {
                    ImageLoader.getInstance().drawImage(graphics2, "/ui/a/6.png", 1, GameConfig.screenHeight - 1, 36);
                } else {
                    drawTitle(graphics2, manager.leftLabel, 1, GameConfig.screenHeight + 1, 0x83A5D0, 0x3D126D, 36);
                }
            }
            if (manager.rightLabel != null) {
                if (manager.rightLabel.equals("BREAK")) {
                    ImageLoader.getInstance().drawImage(graphics2, "/ui/a/11.png", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
                } else if (manager.rightLabel.equals("")) {
                    ImageLoader.getInstance().drawImage(graphics2, "/ui/a/7.png", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
                } else {
                    drawTitle(graphics2, manager.rightLabel, GameConfig.screenWidth - 1, GameConfig.screenHeight + 1, 0x83A5D0, 0x3D126D, 40);
                }
            }
            // Wait bar: a framed strip fontHeight+4 high along the bottom, with centred text
            // followed by up to three dots.
            if (waitTimer > 0) {
                Graphics graphics3 = graphics1;
                manager = this;
                int width = GameConfig.screenWidth;
                int barHeight = GameConfig.fontHeight + 4;
                int barY = GameConfig.screenHeight - barHeight;
                graphics3.setColor(0xEFE7C4);
                graphics3.fillRect(0, barY, width, barHeight);
                graphics3.setColor(0x896530);
                graphics3.drawRect(1, barY + 1, width - 2, barHeight - 2);
                graphics3.setColor(0xF4E7AD);
                graphics3.drawRect(0, barY, width - 2, barHeight - 2);
                graphics3.setColor(0x542E1B);
                // dotPhase runs from 0 to 39. The loop below adds one dot for each step of 10 that
                // lies below the phase: phases 0-10 show no dot, 11-20 one, 21-30 two and 31-39
                // three. Phase 25 passes the checks at 10 and 20 and stops at 30, which gives two
                // dots.
                manager.dotPhase++;
                manager.dotPhase = manager.dotPhase % 40;
                String s = "\u8bf7\u7a0d\u7b49";
                // The x position comes from the text without dots, so the text stays put as dots
                // are added.
                int textX = GameConfig.screenWidth - GameConfig.font.stringWidth(s) >> 1;
                for (int dots = 10; dots < manager.dotPhase; dots += 10) {
                    s = (new StringBuffer()).append(s).append(".").toString();
                }

                graphics3.drawString(s, textX, barY + (barHeight - GameConfig.fontHeight >> 1), 20);
                // One step per paint, so setWaiting's 300 lasts 300 painted frames.
                manager.waitTimer--;
            }
            boolean flag;
            flag = false;
            if (topMessages != null && topMessages.size() > 0) {
                // Bars sit fontHeight above the bottom, or 4*fontHeight when the notice panel was
                // drawn this frame, less bottomOffset and 3. Example: height 208, fontHeight 16,
                // no notice and offset 0 give barY 189 and barHeight 22. The bar runs past the
                // bottom edge, so drawMessageBar clips its fill to 17 rows.
                int barY = (wideBar ? GameConfig.screenHeight - (GameConfig.fontHeight << 2) : GameConfig.screenHeight - GameConfig.fontHeight) - bottomOffset - 3;
                int width = GameConfig.screenWidth;
                int barHeight = GameConfig.fontHeight + 6;
                topMessageScroll = drawMessageBar(graphics1, topMessages, 0, barY, width, barHeight, topMessageScroll);
                flag = true;
            }
            if (bottomMessages != null && bottomMessages.size() > 0) {
                int barY = (wideBar ? GameConfig.screenHeight - (GameConfig.fontHeight << 2) : GameConfig.screenHeight - GameConfig.fontHeight) - bottomOffset - 3;
                int width = GameConfig.screenWidth;
                int barHeight = GameConfig.fontHeight + 6;
                // When both queues have a message, this one is stacked a full bar higher.
                if (flag) {
                    barY -= barHeight;
                }
                bottomMessageScroll = drawMessageBar(graphics1, bottomMessages, 0, barY, width, barHeight, bottomMessageScroll);
            }
            // wideBar and the key both last one frame. The notice must set wideBar again next
            // frame, and a key that was not delivered is dropped.
            wideBar = false;
            keyCode = 0xFFFFFF;
        } catch (Exception ignored) { } finally {
            painting = false;
        }
    }

    /**
     * Drops a pending key so the next paint delivers none.
     */
    public final void resetKey() {
        keyCode = 0xFFFFFF;
    }

    /**
     * 300 frames is about 30 seconds at the 100 ms frame interval when frames keep pace. false
     * removes the bar on the next paint.
     */
    public final void setWaiting(boolean waiting) {
        if (waiting) {
            waitTimer = 300;
        } else {
            waitTimer = 0;
        }
    }

    /**
     * Queues text to be shown count times. Kind 1 goes to topMessages, kind 2 to bottomMessages,
     * and any other kind is dropped. Each queue is created on first use.
     */
    public final void addMessage(String text, int count, byte kind) {
        MenuItem2 message;
        (message = new MenuItem2()).label = text;
        message.count = count;
        if (kind == 1) {
            if (topMessages == null) {
                topMessages = new ObjectList();
            }
            topMessages.add(message);
        } else if (kind == 2) {
            if (bottomMessages == null) {
                bottomMessages = new ObjectList();
            }
            bottomMessages.add(message);
        }
    }

    /**
     * Draws the head message of one queue and returns the new scroll state, which the caller
     * stores and passes back next frame. A message leaves the queue once its count runs out. A
     * null or empty queue returns 0.
     */
    private short drawMessageBar(Graphics graphics, ObjectList messages, int x, int y, int width, int height, short scroll) {
        if (messages == null || messages.size() == 0) {
            return 0;
        }
        MenuItem2 message;
        message = (MenuItem2) messages.get(0);
        // Tile pixels are ARGB 0x66FFFFFF, which is white at alpha 0x66 (102 of 255). They are
        // drawn with processAlpha true so the screen shows through.
        if (msgBarPattern == null) {
            msgBarPattern = new int[10 * (height - 4)];
            for (int row = 0; row < height - 4; row++) {
                for (int col = 0; col < 10; col++) {
                    msgBarPattern[row * 10 + col] = 0x66FFFFFF;
                }
            }

        }
        // Tiles are 10 pixels wide, from x=2 up to width-4, and the last is cut to what is left.
        // With width 176 the tiles start at 2, 12, ..., 172, and the last is min(10, 4) = 4 wide.
        // The row count is capped so the fill stops at the screen bottom.
        for (int tileX = 2; tileX <= width - 4; tileX += 10) {
            graphics.drawRGB(msgBarPattern, 0, 10, tileX, y + 2, Math.min(10, width - tileX), Math.min(height - 4, GameConfig.screenHeight - y - 2), true);
        }
        drawFrame(graphics, 0, y, width, height);
        Colors.textColor = 0x1A1A1A;
        short result;
        // Text wider than the bar area scrolls as a marquee. Shorter text is centred and stays for
        // a fixed number of frames.
        if (Colors.stringWidth(GameConfig.font, message.label) - 4 > GameConfig.screenWidth - 16) {
            result = Colors.drawMarquee(graphics, message.label, 8, y + 3, GameConfig.screenWidth - 16, Colors.textColor, scroll, 20);
            // A count is used up only when drawMarquee returns 3 on a call made after an earlier
            // call set consumed, and each use clears consumed again. When the last count goes, the
            // message is removed and the scroll state restarts at 0.
            if (result == 3 && message.consumed) {
                message.consumed = false;
                message.count--;
                if (message.count <= 0) {
                    messages.removeAt(0);
                    result = 0;
                }
            } else if (result >= 1) {
                message.consumed = true;
            }
        } else {
            Colors.drawText(graphics, message.label, GameConfig.centerX, y + 3, Colors.textColor, 17, true);
            // For short text the scroll value counts frames, and every 10th frame uses up one
            // count. Count 2 keeps the message for 20 frames, about 2 seconds at 100 ms.
            if ((result = (short) (scroll + 1)) >= 10) {
                result = 0;
                message.count--;
                if (message.count <= 0) {
                    messages.removeAt(0);
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Loads notice text from an action's label, split on newlines and wrapped to screenWidth-16,
     * while null gives one empty line. It is ignored in state 1. The first call creates the panel
     * with these lines, and later calls replace its text.
     */
    public final void showNotice(MenuItem2 action) {
        if (state == 1) {
            return;
        }
        String[] lines;
        if (action == null) {
            (lines = new String[1])[0] = "";
        } else {
            lines = Colors.split(GameConfig.font, action.label, '\n', GameConfig.screenWidth - 16);
        }
        if (noticePanel == null) {
            noticePanel = new TextPanel(lines, (byte) 50, 5, 0x00, (byte) 3, 40);
            return;
        }
        noticePanel.setText(lines, true);
    }

    public final byte getState() {
        return state;
    }

    /**
     * 1 clears the panel right away. 0 only sets pendingNoticeRefresh, so drawNotice refills the
     * panel on its next call.
     */
    public final void setState(byte state) {
        this.state = state;
        if (this.state == 1 && noticePanel != null) {
            noticePanel.clear();
            return;
        } else if (this.state == 0) {
            pendingNoticeRefresh = true;
            return;
        } else {
            return;
        }
    }

    /**
     * Draws only in state 0, and only when the panel has text or a refresh is pending. If it is
     * called from a Screen's paint, the wideBar it sets applies to the message bars drawn later in
     * that same paint.
     */
    public final void drawNotice(Graphics graphics) {
        if (state == 0 && (noticePanel != null && noticePanel.hasText() || pendingNoticeRefresh)) {
            // A pending refresh runs once. It creates an empty panel when none exists, or refills
            // an empty panel from ActionCodes.noticeAction.
            if (pendingNoticeRefresh) {
                if (noticePanel == null) {
                    showNotice(null);
                } else if (!noticePanel.hasText()) {
                    showNotice(ActionCodes.noticeAction);
                }
                pendingNoticeRefresh = false;
            }
            wideBar = true;
            // The panel sits 3 font heights above the bottom and is 2 font heights plus 20 tall.
            // Example: height 208 and fontHeight 16 give y 160 and height 52, so the fill is
            // clipped to 208-160-2 = 46 rows.
            int y = GameConfig.screenHeight - GameConfig.fontHeight * 3 - bottomOffset;
            int width = GameConfig.screenWidth;
            int height = (GameConfig.fontHeight << 1) + 20;
            if (dialogPattern == null) {
                dialogPattern = new int[10 * (height - 4)];
                for (int row = 0; row < height - 4; row++) {
                    for (int col = 0; col < 10; col++) {
                        dialogPattern[row * 10 + col] = 0x66FFFFFF;
                    }
                }

            }
            for (int tileX = 2; tileX <= width - 4; tileX += 10) {
                graphics.drawRGB(dialogPattern, 0, 10, tileX, y + 2, Math.min(10, width - tileX), Math.min(height - 4, GameConfig.screenHeight - y - 2), true);
            }
            drawFrame(graphics, 0, y, width, height);
            // When drawWithClose returns true, the panel is cleared, so it stops drawing from the
            // next call until new text arrives.
            if (noticePanel != null && noticePanel.drawWithClose(graphics, 8, y + (GameConfig.fontHeight >> 1), GameConfig.fontHeight << 1, 0x1A1A1A, 20)) {
                noticePanel.clear();
            }
        }
    }

    /**
     * Two nested rectangles, the inner one 1 pixel inside the outer. drawRect covers width+1
     * pixels, so the outer uses width-1 and the inner width-3.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0x8F8259);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(0xD2C191);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Draws text in color with a one-pixel outline: four copies offset left, right, down and up in
     * outlineColor, then the text on top. Null text draws nothing.
     */
    public static void drawTitle(Graphics graphics, String text, int x, int y, int color, int outlineColor, int anchor) {
        if (text == null) {
            return;
        }
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * With no exit URL the game stops at once. Otherwise it shows a dialog whose soft keys carry
     * code -92, which stores the exit URL before stopping, and -88, which stops without it.
     */
    public final void confirmExit() {
        String key;
        if ((key = StartGame.getClient().getExitUrl()) == null || key.equals("")) {
            instance.running = false;
            return;
        }
        Dialog dialog = new Dialog(null, StartGame.getClient().getExitText());

        MenuItem2 action;
        (action = new MenuItem2()).code = -92;
        MenuItem2 action2;
        (action2 = new MenuItem2()).code = -88;
        dialog.setSoftKeys(action, action2);

        pushScreen(dialog);
    }

    /**
     * Each pass asks for a repaint when this canvas is showing and otherwise renders GameState off
     * screen. It then lets ImageLoader update and sleeps out the rest of frameInterval.
     */
    public final void run() {
        while (running) {
            try {
                frameStart = System.currentTimeMillis();
                if (currentDisplay == this) {
                    repaint();
                } else {
                    GameState.getInstance().render(offscreenGraphics);
                }
                ImageLoader.getInstance().update();

                // A pass that took 30 ms sleeps 70 ms, and one that took over 100 ms does not
                // sleep.
                sleepTime = frameInterval - System.currentTimeMillis() + frameStart;
                if (sleepTime > 0L) {
                    Thread.sleep(sleepTime);
                }
                // repaint only queues the paint, so the loop waits in 10 ms steps while a paint is
                // in progress before starting the next pass.
                while (painting) {
                    Thread.sleep(10L);
                }
            } catch (Exception ignored) { }
        }
        // Shutdown path. It runs once the loop ends, which happens after -88, -92, service call
        // type 99, or confirmExit finding no saved key.
        StartGame game = StartGame.getInstance();
        String pendingUrl = this.pendingUrl;
        boolean flag = true;
        String s = pendingUrl;
        StartGame game1 = game;
        ResourceLoader.load();
        try {
            // Errors while closing the client are ignored so the exit still goes ahead.
            StartGame.getClient().close();
        } catch (Exception ignored) { }
        // An exit URL goes to platformRequest first. In MIDP a true result means the MIDlet must
        // exit before the request is handled, so the MIDlet is destroyed and run returns. A false
        // result or ConnectionNotFoundException falls through to the same destroy below.
        if (s != null && s.length() > 0) {
            try {
                if (game1.platformRequest(s)) {
                    game1.destroyApp(true);
                    game1.notifyDestroyed();
                    return;
                }
            } catch (ConnectionNotFoundException ignored) { }
        }
        // flag is never cleared here, so this runs whenever the URL path did not return.
        if (flag) {
            game1.destroyApp(true);
            game1.notifyDestroyed();
        }
    }

    /**
     * Stores a new label only when it differs both by reference and by equals. null counts as
     * different from any string.
     */
    public final void setLeftLabel(String leftLabel) {
        if (this.leftLabel != leftLabel && (this.leftLabel == null || leftLabel == null || !this.leftLabel.equals(leftLabel))) {
            this.leftLabel = leftLabel;
            return;
        }
    }

    /**
     * Same rule as setLeftLabel, for the right soft key.
     */
    public final void setRightLabel(String rightLabel) {
        if (this.rightLabel != rightLabel && (this.rightLabel == null || rightLabel == null || !this.rightLabel.equals(rightLabel))) {
            this.rightLabel = rightLabel;
            return;
        }
    }

    /**
     * Carries out an action chosen in dialog. Negative codes mostly send one fixed request and
     * often pop the top screen. Codes from 40005 up open ItemOwnership screens or send the code,
     * some only after a guild check. Any code not listed is sent to the server as it is.
     */
    public static final void handleAction(MenuItem2 action, Dialog dialog) {
        // The dialog that triggered the action is closed first, unless the action closes
        // it itself (closesOwnDialog). Some cases below also pop or remove screens themselves.
        if (!action.closesOwnDialog) {
            instance.removeScreen(dialog);
        }
        switch (action.code) {
            case -388: {
                Session session = StartGame.getClient();
                ItemInfo call = action.itemInfo;
                // a script parameter pair is passed along with the full call
                if (action.params != null && action.params.length == 2 && action.params[0].startsWith("SCRIP:")) {
                    StringPair param;
                    (param = new StringPair()).name = action.params[0];
                    param.value = action.params[1];
                    session.sendRequest(call.service, call.method, call.param, call.extra, call.data, new StringPair[]{param});
                    return;
                }
                // When no script pair is given, call.kind selects how many call fields are passed
                // on. Types 4, 6, 7, 10 and unknown types send nothing.
                switch (call.kind) {
                    case 0:
                        session.sendRequest(call.service, call.method);
                        break;
                    case 1:
                        session.sendRequest(call.service, call.method, call.param);
                        break;
                    case 3:
                        session.sendRequest(call.service, call.method, call.param, call.extra);
                        break;
                    case 4:
                    case 6:
                    case 7:
                    case 10:
                        break;
                    // Kind 9 pops the top screen and kind 99 stops the game loop.
                    case 9:
                        instance.popTop();
                        break;
                    case 99:
                        instance.running = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            case -200:
                // This pops until the GameState is on top. It relies on one being somewhere in
                // the stack.
                while (!(instance.peekScreen() instanceof GameState)) {
                    instance.popTop();
                }
                break;
            case -135: {
                ServerRequest request;
                (request = new ServerRequest(2001, 2001)).writeInt(-135);
                request.writeString(action.account);
                request.send();
                return;
            }
            case -100:
                // -100 removes the dialog again. If it was already removed above, removeScreen
                // ignores it.
                instance.removeScreen(dialog);
                return;
            case -94: {
                // -94 first pops the top screen. A positive amount asks for confirmation with a
                // dialog whose first soft key repeats the amount under code 95, which sends it and
                // pops, and whose second uses -100 to close. Otherwise a plain dialog closes
                // itself after 15 frames.
                getInstance().popTop();
                if (action.amount > 0L) {
                    Dialog dialog2 = new Dialog(null, "\u786e\u5b9a\u89e3\u9664\u5e08\u5f92\u5173\u7cfb\u5417?");
                    MenuItem2 action2 = new MenuItem2();
                    MenuItem2 action3 = new MenuItem2();
                    action2.amount = action.amount;
                    action2.label = "";
                    action2.code = 95;
                    action3.label = "";
                    action3.code = -100;
                    dialog2.setSoftKeys(action2, action3);
                    dialog2.displayMode = 5;
                    getInstance().pushScreen(dialog2);
                    return;
                }
                Dialog dialog2 = new Dialog(null, "\u60a8\u5c1a\u672a\u4e0e\u5176\u4ed6\u73a9\u5bb6\u5efa\u7acb\u5e08\u5f92\u5173\u7cfb\uff0c\u65e0\u9700\u89e3\u9664\u4efb\u4f55\u5173\u7cfb!");
                getInstance().showDialogWithTimeout(dialog2, (short) 15);
                return;
            }
            case -93: {
                ServerRequest request;
                (request = new ServerRequest(1043)).writeString(action.account);
                request.send();
                return;
            }
            case -92:
                instance.pendingUrl = StartGame.getClient().getExitUrl();
                instance.running = false;
                return;
            case -91: {
                // -91 starts over: sound off, stack and image cache cleared, start screen pushed
                // and auto-login on. It reconnects when the start screen's server list has an
                // entry matching the remembered name and id, with the id above 0. With no match,
                // server selection opens instead.
                GameConfig.isMuted = true;
                instance.popScreensFrom(0, true);
                ImageLoader.getInstance().clear();
                instance.pushScreen(StartScreen.getInstance());
                boolean flag = true;
                GameConfig.isAutoLogin = true;
                MenuItem2[] servers;
                if ((servers = StartScreen.getInstance().serverList.getItems()) != null && GameConfig.lastServerName != null && GameConfig.lastServerId > 0) {
                    for (int i = 0; i < servers.length; i++) {
                        if (servers[i] != null && servers[i].account != null && servers[i].account.equals(GameConfig.lastServerName) && servers[i].serverId == GameConfig.lastServerId) {
                            (GameState.loadingText = new String[1])[0] = "\u8fde\u63a5\u6e38\u620f\u670d\u52a1\u5668";
                            StartGame.getClient().connect(new ServerInfo(GameConfig.lastServerName, GameConfig.lastServerId));
                            flag = false;
                            break;
                        }
                    }
                }
                if (flag) {
                    StartScreen.openServerSelect();
                    return;
                }
                break;
            }
            case -90:
                // -90 keeps the entered account and password in GameFormScreen's static fields. It
                // then opens server selection with auto-login and loading turned off.
                GameConfig.isAutoLogin = false;
                GameConfig.isLoading = false;
                GameFormScreen.savedAccount = action.account;
                GameFormScreen.savedPassword = action.password;
                StartScreen.openServerSelect();
                return;
            case -89:
                // -89 disconnects, clears the whole stack and returns to the start screen in its
                // state 2.
                GamePacketHandler.errorShown = false;
                GameConfig.isMuted = true;
                StartGame.getClient().disconnect();
                instance.popScreensFrom(0, true);
                StartScreen.getInstance().setState((byte) 2);
                instance.pushScreen(StartScreen.getInstance());
                return;
            case -88:
                instance.running = false;
                return;
            // From here to -24, most cases send one request and pop the top screen. -33 and -32
            // send without popping, and the pop comes before or after the send depending on the
            // case.
            case -45: {
                ServerRequest request;
                (request = new ServerRequest(5038)).send();
                getInstance().popTop();
                return;
            }
            case -44: {
                ServerRequest request;
                (request = new ServerRequest(5036)).send();
                getInstance().popTop();
                return;
            }
            case -43: {
                ServerRequest request;
                (request = new ServerRequest(5034)).writeInt(MessageBox.nextId);
                request.send();
                getInstance().popTop();
                return;
            }
            case -42: {
                getInstance().popTop();
                ServerRequest request;
                (request = new ServerRequest(7504)).writeBoolean(false);
                request.writeBoolean(false);
                request.send();
                return;
            }
            case -41: {
                getInstance().popTop();
                ServerRequest request;
                (request = new ServerRequest(7504, 7504)).writeBoolean(false);
                request.writeBoolean(true);
                request.send();
                return;
            }
            case -40: {
                getInstance().popTop();
                ServerRequest request;
                (request = new ServerRequest(7428)).writeBoolean(false);
                request.writeLong(action.amount);
                request.writeLong(action.refId);
                request.writeInt(action.flags);
                request.send();
                return;
            }
            case -39: {
                getInstance().popTop();
                ServerRequest request;
                (request = new ServerRequest(7428)).writeBoolean(true);
                request.writeLong(action.amount);
                request.writeLong(action.refId);
                request.writeInt(action.flags);
                request.send();
                return;
            }
            case -38: {
                getInstance().popTop();
                ServerRequest request;
                (request = new ServerRequest(1100, 1102)).writeByte((byte) 2);
                request.writeLong(action.amount);
                // -38 also records the amount as ItemOwnership.ownerId.
                ItemOwnership.ownerId = action.amount;
                request.send();
                return;
            }
            case -37: {
                ServerRequest request;
                (request = new ServerRequest(9021, 9021)).writeInt(ItemOwnership.itemId);
                request.writeInt(ItemOwnership.amount);
                request.send();
                getInstance().popTop();
                return;
            }
            case -36:
                // -36 sends only when both an item and a target are selected, and it pops the top
                // screen either way. The ids are cast down to int.
                if (ItemOwnership.selectedItem != null && ItemOwnership.selectedTarget != null) {
                    ServerRequest request;
                    (request = new ServerRequest(9017, 9017)).writeInt((int) ItemOwnership.selectedItem.id);
                    request.writeInt((int) ItemOwnership.selectedTarget.id);
                    request.send();
                }
                getInstance().popTop();
                return;
            case -35: {
                ServerRequest request;
                (request = new ServerRequest(2142)).writeByte((byte) 0);
                request.send();
                getInstance().popTop();
                return;
            }
            case -34: {
                ServerRequest request;
                (request = new ServerRequest(2142)).writeByte((byte) 1);
                request.send();
                getInstance().popTop();
                return;
            }
            case -33: {
                ServerRequest request;
                (request = new ServerRequest(2131)).writeByte((byte) 0);
                request.send();
                return;
            }
            case -32: {
                ServerRequest request;
                (request = new ServerRequest(2131)).writeInt(action.npcId);
                request.send();
                return;
            }
            case -31: {
                ServerRequest request;
                (request = new ServerRequest(7417, 7417)).send();
                instance.popTop();
                return;
            }
            case -30: {
                ServerRequest request;
                (request = new ServerRequest(7403, 7403)).send();
                instance.popTop();
                return;
            }
            case -29: {
                ServerRequest request;
                (request = new ServerRequest(7405)).writeByte((byte) 0);
                request.send();
                getInstance().popTop();
                return;
            }
            case -28: {
                ServerRequest request;
                (request = new ServerRequest(7405)).writeByte((byte) 1);
                request.send();
                getInstance().popTop();
                return;
            }
            case -27: {
                ServerRequest request;
                (request = new ServerRequest(7416)).writeByte((byte) 0);
                request.send();
                getInstance().popTop();
                return;
            }
            case -26: {
                ServerRequest request;
                (request = new ServerRequest(7416)).writeByte((byte) 1);
                request.send();
                getInstance().popTop();
                return;
            }
            case -25: {
                ServerRequest request;
                (request = new ServerRequest(7514)).writeByte((byte) 0);
                request.send();
                getInstance().popTop();
                return;
            }
            case -24: {
                ServerRequest request;
                (request = new ServerRequest(7514)).writeByte((byte) 1);
                request.send();
                getInstance().popTop();
                return;
            }
            case -6: {
                ServerRequest request;
                (request = new ServerRequest(1045)).writeBoolean(true);
                request.writeInt((int) action.amount);
                request.send();
                return;
            }
            case -5: {
                ServerRequest request;
                (request = new ServerRequest(3607)).writeBoolean(false);
                request.send();
                getInstance().popTop();
                return;
            }
            case -4: {
                ServerRequest request;
                (request = new ServerRequest(3607)).writeBoolean(true);
                request.send();
                getInstance().popTop();
                return;
            }
            case -3: {
                ServerRequest request;
                (request = new ServerRequest(7503)).writeByte((byte) 0);
                request.send();
                getInstance().popTop();
                return;
            }
            case -2: {
                ServerRequest request;
                (request = new ServerRequest(7503)).writeByte((byte) 1);
                request.send();
                getInstance().popTop();
                return;
            }
            case -1: {
                ServerRequest request;
                (request = new ServerRequest(2002, 2001)).writeLong(GameState.player.id);
                request.writeInt(GameState.gameState.getState());
                request.send();
                return;
            }
            case 0:
                // Code 0 removes the dialog again, which is ignored if it is already gone. It
                // sends a request only when online and a game state exists; offline it does
                // nothing more.
                instance.removeScreen(dialog);
                if (!GameData.getInstance().isOffline && GameState.gameState != null) {
                    ServerRequest request;
                    (request = new ServerRequest(2001, 2001)).writeInt(action.code);
                    request.writeLong(GameState.player.id);
                    request.writeInt(GameState.gameState.getState());
                    request.send();
                    return;
                }
                break;
            case 95: {
                ServerRequest request;
                (request = new ServerRequest(2144)).writeLong(action.amount);
                request.send();
                getInstance().popTop();
                return;
            }
            case 40005:
                // 40005 opens a form screen. Most cases from here push an ItemOwnership screen
                // with a fixed mode, some after sending the code.
                getInstance().pushScreen(GameFormScreen.openScreen((byte) 12));
                return;
            case 40010: {
                ServerRequest request;
                (request = new ServerRequest(2001)).writeInt(action.code);
                request.send();
                ItemOwnership screen = new ItemOwnership(1);
                getInstance().pushScreen(screen);
                return;
            }
            case 40015: {
                ItemOwnership screen = new ItemOwnership(5);
                instance.pushScreen(screen);
                return;
            }
            case 40018: {
                ItemOwnership screen = new ItemOwnership(16);
                instance.pushScreen(screen);
                return;
            }
            case 40021: {
                ItemOwnership screen = new ItemOwnership(15);
                instance.pushScreen(screen);
                return;
            }
            case 40024: {
                ItemOwnership screen = new ItemOwnership(14);
                instance.pushScreen(screen);
                return;
            }
            case 40027: {
                ItemOwnership screen = new ItemOwnership(6);
                instance.pushScreen(screen);
                return;
            }
            case 40159: {
                ServerRequest request;
                (request = new ServerRequest(2001, 7410)).writeInt(action.code);
                request.send();
                return;
            }
            case 40160: {
                ServerRequest request;
                (request = new ServerRequest(2001, 7418)).writeInt(action.code);
                request.send();
                return;
            }
            case 40163: {
                // 40163 needs guildStatus other than 0. With 0, a centred dialog is shown instead
                // of sending the request and opening the storage screen.
                if (GameData.guildStatus == 0) {
                    Dialog dialog2;
                    (dialog2 = new Dialog(null, "\u62b1\u6b49\uff0c\u60a8\u4e0d\u662f\u516c\u4f1a\u6210\u5458\uff0c\u65e0\u6743\u4f7f\u7528\u516c\u4f1a\u4ed3\u5e93\uff01")).setCentered(true);
                    getInstance().pushScreen(dialog2);
                    return;
                }
                ServerRequest request;
                (request = new ServerRequest(2001)).writeInt(action.code);
                request.send();
                ItemOwnership screen = new ItemOwnership(22);
                getInstance().pushScreen(screen);
                return;
            }
            case 40166: {
                GameData.getInstance();
                // 40166 runs only with guildStatus 3 and sends the ids from
                // ItemOwnership.getGuildIds. Any other status gets a message box.
                if (GameData.guildStatus == 3) {
                    ServerRequest request;
                    (request = new ServerRequest(7419, 7419)).writeByte((byte) 0);
                    request.writeShort((short) 0);
                    request.writeString(ItemOwnership.getGuildIds());
                    request.send();
                    return;
                }
                MessageBox.show(null, "\u60a8\u7684\u516c\u4f1a\u6743\u9650\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01", (byte) 15);
                return;
            }
            case 40170:
                // 40170 is the reverse check: the request goes out only while guildStatus is 0.
                if (GameData.guildStatus == 0) {
                    ServerRequest request;
                    (request = new ServerRequest(2001, 7424)).writeInt(action.code);
                    request.send();
                    return;
                }
                MessageBox.show(null, "\u65e0\u6cd5\u540c\u65f6\u62e5\u6709\u4e24\u4e2a\u516c\u4f1a!", (byte) 15);
                return;
            case 40171:
                // 40171 with guildStatus 3 asks for confirmation. Its first soft key carries -30,
                // which sends a request and pops, and the second carries -100, which only closes.
                if (GameData.guildStatus == 3) {
                    Dialog dialog2 = new Dialog(null, "\u786e\u5b9a\u89e3\u6563\u5f53\u524d\u516c\u4f1a\u5417?");
                    MenuItem2 action2 = new MenuItem2();
                    MenuItem2 action3 = new MenuItem2();
                    action2.label = "";
                    action2.code = -30;
                    action3.label = "";
                    action3.code = -100;
                    dialog2.setSoftKeys(action2, action3);
                    dialog2.displayMode = 5;
                    getInstance().pushScreen(dialog2);
                    return;
                }
                MessageBox.show(null, "\u60a8\u7684\u516c\u4f1a\u6743\u9650\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8fdb\u884c\u6b64\u64cd\u4f5c\uff01", (byte) 20);
                return;
            case 40172: {
                ServerRequest request;
                (request = new ServerRequest(2001, 7413)).writeInt(action.code);
                request.send();
                return;
            }
            case 40191:
                // 40191 is sent only with guildStatus 3; other statuses get a message box.
                if (GameData.guildStatus == 3) {
                    ServerRequest request;
                    (request = new ServerRequest(2001, 7421)).writeInt(action.code);
                    request.send();
                    return;
                }
                MessageBox.show(null, "\u62b1\u6b49,\u4f60\u4e0d\u662f\u516c\u4f1a\u4f1a\u957f,\u65e0\u6743\u9650\u64cd\u4f5c!", (byte) 20);
                return;
            case 40192: {
                ServerRequest request;
                (request = new ServerRequest(2001, 7422)).writeInt(action.code);
                request.send();
                return;
            }
            case 40196: {
                ItemOwnership screen = new ItemOwnership(28);
                getInstance().pushScreen(screen);
                return;
            }
            case 40197: {
                ItemOwnership screen = new ItemOwnership(40);
                getInstance().pushScreen(screen);
                return;
            }
            case 40198: {
                ItemOwnership screen = new ItemOwnership(39);
                getInstance().pushScreen(screen);
                return;
            }
            case 40199: {
                getInstance();
                // 40199 counts pets with category 100 and status other than 1. A null or empty pet
                // list, or none matching, shows one message and exactly one shows another. Two or
                // more open a screen with a single tab listing them.
                if (GameData.getInstance().pets != null && GameData.getInstance().pets.size() > 0) {
                    ObjectList list = new ObjectList();
                    for (int i = 0; i < GameData.getInstance().pets.size(); i++) {
                        MenuItem2 pet;
                        if ((pet = (MenuItem2) GameData.getInstance().pets.get(i)).category == 100 && pet.status != 1) {
                            list.add(pet);
                        }
                    }
                    if (list.size() < 1) {
                        MessageBox.show(null, "\u4f60\u8eab\u4e0a\u6ca1\u6709\u9b54\u5ba0,\u4e0d\u80fd\u8fdb\u884c\u5408\u6210\u9b54\u5ba0!", (byte) 15);
                    } else {
                        if (list.size() >= 2) {
                            ItemOwnership screen = new ItemOwnership(26);
                            ItemList[] lists;
                            (lists = new ItemList[1])[0] = new ItemList("\u8bf7\u9009\u62e9\u53c2\u4e0e\u5408\u6210\u7684\u4e3b\u5ba0");
                            lists[0].setProvider(list);
                            screen.setTabs(lists);
                            getInstance().pushScreen(screen);
                            break;
                        }
                        MessageBox.show(null, "\u9b54\u5ba0\u6570\u91cf\u4e0d\u8db3,\u4e0d\u80fd\u8fdb\u884c\u5408\u6210", (byte) 15);
                    }
                } else {
                    MessageBox.show(null, "\u4f60\u8eab\u4e0a\u6ca1\u6709\u9b54\u5ba0,\u4e0d\u80fd\u8fdb\u884c\u5408\u6210\u9b54\u5ba0!", (byte) 15);
                }
                return;
            }
            case 40201: {
                ItemOwnership screen = new ItemOwnership(29);
                instance.pushScreen(screen);
                return;
            }
            case 40203: {
                ItemOwnership screen = new ItemOwnership(30);
                instance.pushScreen(screen);
                return;
            }
            case 40211: {
                ItemOwnership screen = new ItemOwnership(31);
                instance.pushScreen(screen);
                return;
            }
            case 40212: {
                ItemOwnership screen = new ItemOwnership(32);
                instance.pushScreen(screen);
                return;
            }
            case 40214:
            case 40215:
            case 40216:
            // These four codes share one request, and the code written into it tells them apart.
            case 40217: {
                ServerRequest request;
                (request = new ServerRequest(2001, 5026)).writeInt(action.code);
                request.send();
                return;
            }
            case 40223:
            // Same pattern as above for this pair of codes.
            case 40224: {
                ServerRequest request;
                (request = new ServerRequest(2001, 5027)).writeInt(action.code);
                request.send();
                return;
            }
            case 40286: {
                ItemOwnership screen = new ItemOwnership(36);
                getInstance().pushScreen(screen);
                return;
            }
            case 60209: {
                ServerRequest request;
                (request = new ServerRequest(2001, 5030)).writeInt(action.code);
                request.send();
                return;
            }
            // Any code not listed above is sent to the server as it is.
            default: {
                ServerRequest request;
                (request = new ServerRequest(2001, 2001)).writeInt(action.code);
                request.send();
                break;
            }
        }
    }

    /**
     * Shrinks the area by 2 on each side and fills it with a rounded panel. It then draws an inner
     * panel 10 pixels in from the left, 11 from the right and 6 from the top and bottom.
     */
    public static final void drawRoundPanel(Graphics graphics, int x, int y, int width, int height) {
        x += 2;
        width -= 4;
        y += 2;
        height -= 4;
        graphics.setColor(0xB8E8E4);
        graphics.fillRoundRect(x, y, width, height, 12, 12);
        graphics.setColor(0xF8F8D8);
        graphics.fillRoundRect(x + 10, y + 6, width - 21, height - 12, 8, 8);
    }

    /**
     * Tiles an image on a 16-pixel grid, rounding the count up so a partial row or column is still
     * covered. A 180-pixel width gives (180+15)/16 = 12 columns, covering 192 pixels.
     */
    public static void drawBackground(Graphics graphics) {
        int cols = (GameConfig.screenWidth + 15) / 16;
        int rows = (GameConfig.screenHeight + 15) / 16;
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                ImageLoader.getInstance().drawImage(graphics, "/ui/19.png", col << 4, row << 4, 20);
            }

        }

    }

    /**
     * Uses the default text colour.
     */
    public static int drawTitleBar(Graphics graphics, String text) {
        return drawTitleBar(graphics, text, 0xF0ECE0);
    }

    /**
     * The bar starts 10 pixels above the screen so only its lower rounded corners show, and the
     * inner bar is inset by 2. Returns the first y below it: with fontHeight 16 the outer bar ends
     * at -10+30 = 20 and the result is 21.
     */
    public static int drawTitleBar(Graphics graphics, String text, int color) {
        graphics.setColor(0xBAC3B8);
        graphics.fillRoundRect(0, -10, GameConfig.screenWidth, GameConfig.fontHeight + 14, 10, 10);
        graphics.setColor(0x6E716F);
        graphics.fillRoundRect(2, -8, GameConfig.screenWidth - 4, GameConfig.fontHeight + 10, 10, 10);
        Colors.drawText(graphics, text, GameConfig.centerX, 2, color, 17, true);
        return GameConfig.fontHeight + 5;
    }

    /**
     * Uses a fixed fill colour for drawBorderedBoxColored.
     */
    public static int drawBorderedBox(Graphics graphics, int x, int y, int width, int height) {
        return drawBorderedBoxColored(graphics, x, y, width, height, 0x787365);
    }

    /**
     * Draws five rounded rectangles, each one pixel further in, from the border colours to color
     * in the middle. Returns the y one pixel below the box, so the next box can stack under it.
     */
    public static int drawBorderedBoxColored(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(0x302B28);
        graphics.fillRoundRect(x, y, width, height, 8, 8);
        graphics.setColor(0xBAC3B8);
        graphics.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 8, 8);
        graphics.setColor(0x9BA6A1);
        graphics.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 8, 8);
        graphics.setColor(0x7E8282);
        graphics.fillRoundRect(x + 3, y + 3, width - 6, height - 6, 8, 8);
        graphics.setColor(color);
        graphics.fillRoundRect(x + 4, y + 4, width - 8, height - 8, 8, 8);
        return y + height + 1;
    }

    public static void drawHighlight(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0xFFFEF4);
        graphics.fillRoundRect(x, y, width, height, 10, 10);
    }

    /**
     * Formats value with String.valueOf, so a negative number starts with '-'.
     */
    public static void drawNumber(Graphics graphics, String path, long value, int digitWidth, int x, int y, int spacing, int align) {
        drawDigits(graphics, path, String.valueOf(value), digitWidth, x, y, spacing, align);
    }

    /**
     * Draws a number from a strip image. Each digit cell is digitWidth wide and 30 high, and digit
     * c is taken from x = (c-'0')*digitWidth, while '-' comes from a 20-wide cell at x 110. align
     * 1 puts the right edge at x and 2 centres on x. Example: "123" with digitWidth 8 and spacing
     * 1 is 2*9+8 = 26 wide, so x shifts by 26 or by 13.
     */
    public static void drawDigits(Graphics graphics, String path, String digits, int digitWidth, int x, int y, int spacing, int align) {
        int length = digits.length();
        if (align == 1) {
            x -= (length - 1) * (digitWidth + spacing) + digitWidth;
        }
        if (align == 2) {
            x -= (length - 1) * (digitWidth + spacing) + digitWidth >> 1;
        }
        for (int index = 0; index < length; index++) {
            char c;
            if ((c = digits.charAt(index)) == '-') {
                drawSprite(graphics, path, x + (digitWidth + spacing) * index, y, 20, 30, 110, 0);
            } else {
                drawSprite(graphics, path, x + (digitWidth + spacing) * index, y, digitWidth, 30, (c - 48) * digitWidth, 0);
            }
        }

        // drawSprite leaves the clip on the last cell, so the full-screen clip is restored here.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Clips to the destination cell and draws the whole image shifted by (srcX, srcY), so only the
     * source region at that offset shows; the clip stays set for the caller. Nothing is drawn for
     * a null Graphics, an image load returning null, or a cell wholly left of or above the screen.
     */
    public static void drawSprite(Graphics graphics, String path, int x, int y, int width, int height, int srcX, int srcY) {
        Image image = ImageLoader.getInstance().load(path, true, false);
        if (graphics == null || image == null) { return; }

        if (x + width <= 0 || y + height <= 0) { return; }

        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
    }

    /**
     * Draws a 15-pixel strip along the bottom with a lighter line on its top edge.
     */
    public static void drawBottomBar(Graphics graphics) {
        graphics.setColor(0x6E716F);
        graphics.fillRect(0, GameConfig.screenHeight - 15, GameConfig.screenWidth, 15);
        graphics.setColor(0x9BA6A1);
        graphics.drawLine(0, GameConfig.screenHeight - 15, GameConfig.screenWidth, GameConfig.screenHeight - 15);
    }

    /**
     * Opens a mail attachment picker for kind 3 (every bag item), kind 6 (bag items whose flags
     * have bit 0 set), or kinds 19 and 20 (pets with bit 0 set). An empty filtered list shows a
     * message box, with kind passed as its byte argument. An empty bag or pet list, and any other
     * kind, do nothing.
     */
    public final void openAttachDialog(byte kind) {
        if (kind == 3) {
            if (GameData.getInstance().bagItems.size() > 0) {
                ItemList list;
                (list = new ItemList("")).setProvider(GameData.getInstance().bagItems);
                MailSendRequest mail;
                (mail = new MailSendRequest()).setContent("\u6dfb\u52a0\u7269\u54c1", list);
                mail.setMode(kind);
                pushScreen(mail);
                return;
            }
        } else if (kind == 6) {
            if (GameData.getInstance().bagItems != null && GameData.getInstance().bagItems.size() > 0) {
                ObjectList list = new ObjectList();
                for (int i = 0; i < GameData.getInstance().bagItems.size(); i++) {
                    MenuItem2 action;
                    if (((action = (MenuItem2) GameData.getInstance().bagItems.get(i)).flags & 1) == 1) {
                        list.add(action);
                    }
                }

                if (list.size() <= 0) {
                    MessageBox.show(null, "\u60a8\u7684\u80cc\u5305\u4e0d\u5305\u542b\u4efb\u4f55\u53ef\u90ae\u5bc4\u7684\u7269\u54c1!", kind);
                    return;
                }
                ItemList list2;
                (list2 = new ItemList("")).setProvider(list);
                MailSendRequest mail;
                (mail = new MailSendRequest()).setContent("\u6dfb\u52a0\u9644\u4ef6", list2);
                mail.setMode(kind);
                pushScreen(mail);
            }
        } else if ((kind == 19 || kind == 20) && GameData.getInstance().pets.size() > 0) {
            ObjectList list = new ObjectList();
            for (int i = 0; i < GameData.getInstance().pets.size(); i++) {
                MenuItem2 action;
                if (((action = (MenuItem2) GameData.getInstance().pets.get(i)).flags & 1) == 1) {
                    list.add(action);
                }
            }

            if (list.size() > 0) {
                ItemList list2;
                (list2 = new ItemList("")).setProvider(list);
                MailSendRequest mail;
                (mail = new MailSendRequest()).setContent("\u6dfb\u52a0\u9b54\u5ba0", list2);
                mail.setMode(kind);
                pushScreen(mail);
                return;
            }
            MessageBox.show(null, "\u60a8\u7684\u80cc\u5305\u4e0d\u5305\u542b\u4efb\u4f55\u53ef\u6dfb\u52a0\u7684\u9b54\u5ba0!", kind);
        }
    }

    /**
     * Empties the notice panel, if there is one, without changing state.
     */
    public final void clearNotice() {
        if (noticePanel != null) {
            noticePanel.clear();
        }
    }

    /**
     * Empties both message queues and leaves the scroll values as they are.
     */
    public final void stopMessages() {
        if (topMessages != null) {
            topMessages.clear();
        }
        if (bottomMessages != null) {
            bottomMessages.clear();
        }
    }

    /**
     * Event 2 with button 1 sends the NumericInput's text and its value cast to int, unless the
     * text is null. In every case the screen is then removed. The cast expects only NumericInput
     * screens to report that event and button pair.
     */
    public final void onDialogResult(Screen screen, byte event, byte button) {
        if (event == 2 && button == 1) {
            if (((NumericInput) screen).text == null) { }
            else {
                ServerRequest request;
                (request = new ServerRequest(2003, 2001)).writeString(((NumericInput) screen).text);
                request.writeInt((int) ((NumericInput) screen).getValue());
                request.send();
            }
        }
        removeScreen(screen);
    }

}
