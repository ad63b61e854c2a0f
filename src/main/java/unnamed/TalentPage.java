/*
 * Shows a talent grid of up to 32 nodes in four columns and eight rows, where each node's slot
 * gives its column (slot % 4) and its row (slot / 4). The constructors copy a node array and
 * derive parent-child links, per-row head lists and the occupied slot range. handleKey then moves
 * the selection between occupied slots and sets a scroll step, which paint turns into scrollY. In
 * mode 1 (the tree from GameData.itemTable) points are added locally through setItem, tracked per
 * slot in pendingPoints, and sent with request 3501 only after confirmation. Mode 2 only displays
 * a given array and requests node info. Menu and dialog results come back through setItem, and the
 * most recently built page is kept in a static field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TalentPage implements Screen {
    /**
     * 1 for the tree loaded from GameData.itemTable, 2 for an array passed to the second
     * constructor; only mode 1 opens the point menu and the save prompt.
     */
    private byte mode = 0;
    /**
     * Private copies of the source nodes. Null entries are allowed and every lookup skips them,
     * and the array is set to null when the page closes.
     */
    private MenuItem2[] nodes;
    /**
     * Index into nodes, not a slot; indexOfSlot converts a slot to an index and falls back to 0
     * when no node holds that slot.
     */
    private byte selectedIndex;
    private int baseX;
    /**
     * Left x of each of the four grid columns; for a 240-pixel width with baseX 45 they are 28,
     * 63, 126 and 194.
     */
    private int[] columnX;
    /**
     * Top y of each of the eight rows before centering and scrolling: 64, 94, 124 and so on up to
     * 274.
     */
    private int[] rowY;
    /**
     * Scratch flags that paint sets for each node and passes to drawNode.
     */
    private boolean hasPrerequisite;
    private boolean hasChildren;
    /**
     * Scroll step for the selected row, 0 while that row fits on screen; paint sets scrollY to 30
     * times this value.
     */
    private int arrowIndex;
    /**
     * Highest and lowest occupied slot, used as the wrap points for left and right movement;
     * minSlot starts at 32 so any real slot lowers it.
     */
    private byte maxSlot;
    private byte minSlot;
    private int scrollY;
    /**
     * Points added in this session, indexed by slot 0 to 31. Any nonzero entry triggers the save
     * prompt, and setItem case 4 sends and zeroes each entry.
     */
    private int[] pendingPoints = new int[32];
    private boolean pendingSave;
    /**
     * Last constructed page, returned by getInstance.
     */
    private static TalentPage instance;
    /**
     * Unspent points shown in the header, read from GameData.gold on load and lowered by one for
     * each added point.
     */
    private int freePoints;
    private int nodeCount;
    /**
     * Vertical bob of the scroll arrows, switched between 0 and 2 on every second paint with the
     * help of tick.
     */
    private int bobOffset = 0;
    private int tick = 0;
    /**
     * Scroll position of the bottom-bar text, fed back into drawScrollingText each frame.
     */
    private int titleScroll;
    private String title = "";

    /**
     * Title bar text for mode 2; mode 1 uses GameData.title instead.
     */
    public static String titleText = "";
    /**
     * Player id sent with node info requests in mode 2.
     */
    public static long viewedPlayerId = 0L;

    /**
     * Builds the mode 1 page from GameData.itemTable and sets the same layout as the mode 2
     * constructor.
     */
    public TalentPage() {
        this.selectedIndex = 0;
        this.arrowIndex = 0;
        this.maxSlot = 0;
        this.minSlot = 32;
        this.scrollY = 0;
        this.pendingSave = false;
        this.baseX = 45;
        this.columnX = new int[4];
        this.rowY = new int[8];
        this.hasChildren = false;
        this.hasPrerequisite = false;
        this.mode = 1;
        // Screens 176 pixels wide or narrower pull the first two columns and the third column's
        // midpoint 10 pixels left.
        if (GameConfig.screenWidth <= 176) {
            this.baseX = 35;
        }
        this.columnX[0] = this.baseX - 17;
        this.columnX[1] = this.baseX + 18;
        // The third column sits about midway between baseX and the right edge; for width 176 and
        // baseX 35 it is (176 + 35 - 4) / 2 - 14 = 89.
        this.columnX[2] = ((GameConfig.screenWidth + this.baseX) - 4) / 2 - 14;
        this.columnX[3] = GameConfig.screenWidth - 46;
        for (int i = 0; i < this.rowY.length; i++) {
            this.rowY[i] = 0 + i * 30 + 60 + 4;
        }
        instance = this;
        GameData.getInstance();
        this.loadNodes(GameData.itemTable);
    }

    /**
     * Builds a mode 2 page that shows the given nodes under the given title; loadNodes copies the
     * entries field by field rather than keeping the array.
     */
    public TalentPage(final MenuItem2[] array, final String title) {
        this.selectedIndex = 0;
        this.arrowIndex = 0;
        this.maxSlot = 0;
        this.minSlot = 32;
        this.scrollY = 0;
        this.pendingSave = false;
        this.baseX = 45;
        this.columnX = new int[4];
        this.rowY = new int[8];
        this.hasChildren = false;
        this.hasPrerequisite = false;
        this.mode = 2;
        this.title = title;
        if (GameConfig.screenWidth <= 176) {
            this.baseX = 35;
        }
        this.columnX[0] = this.baseX - 17;
        this.columnX[1] = this.baseX + 18;
        this.columnX[2] = ((GameConfig.screenWidth + this.baseX) - 4) / 2 - 14;
        this.columnX[3] = GameConfig.screenWidth - 46;
        for (int i = 0; i < this.rowY.length; ++i) {
            this.rowY[i] = 0 + i * 30 + 60 + 4;
        }
        instance = this;
        this.loadNodes(array);
    }

    /**
     * Dispatches on key code. -7 closes, after a save prompt when mode 1 has pending points. -6
     * and -5 open the menu or request info. -3/52 and -4/54 step to the previous or next occupied
     * slot with wraparound, -1/50/49 and -2/56/51 move by whole rows, and 53 ('5') requests info.
     */
    public final void handleKey(int n) {
        if (n == -7) {
            if (this.mode == 1) {
                int n2 = 0;
                // Any nonzero slot in pendingPoints means points were added but not yet sent.
                for (final int n3 : this.pendingPoints) {
                    if (n3 != 0) {
                        n2 = 1;
                        break;
                    }
                }
                if (n2 != 0) {
                    this.pendingSave = false;
                    // The confirmation Dialog reports its choice back to this page through
                    // setItem, so the page stays open until that choice arrives.
                    final Dialog screen = new Dialog(null, "\u662f\u5426\u4fdd\u5b58\u6240\u52a0\u5929\u8d4b\uff1f", MenuCatalog.buildConfirmMenu());
                    screen.setListener(this);
                    GameCanvas.getInstance().pushScreen(screen);
                    return;
                }
                this.clearNodes();
            } else {
                this.clearNodes();
            }
        } else if (n == -6 || n == -5) {
            if (this.mode == 1) {
                final InputDialog menu = new InputDialog(this);
                // The menu's anchor point is the selected node's position plus 8, with the current
                // scroll applied to y.
                final int x = this.columnX[this.getSelectedNode().slot % 4] + 8;
                final int n4 = this.rowY[this.getSelectedNode().slot / 4] + 8 - this.scrollY;
                // open the menu on the side of the node that still fits on screen
                if (n4 + menu.getHeight() > GameConfig.screenHeight - 20) {
                    // The values 20, 24, 36 and 40 equal the Graphics combinations TOP|LEFT,
                    // TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, chosen by whether the menu would
                    // cross the bottom limit or the right edge.
                    if (x + menu.getWidth() >= GameConfig.screenWidth) {
                        menu.show(x, n4, 40, "MENU", "BREAK");
                    } else {
                        menu.show(x, n4, 36, "MENU", "BREAK");
                    }
                } else if (x + menu.getWidth() >= GameConfig.screenWidth) {
                    menu.show(x, n4, 24, "MENU", "BREAK");
                } else {
                    menu.show(x, n4, 20, "MENU", "BREAK");
                }
                GameCanvas.getInstance().pushScreen(menu);
            } else {
                this.requestNodeInfo();
            }
        } else if (n != -3 && n != 52) {
            if (n == -4 || n == 54) {
                int n5;
                // Stepping right from maxSlot has nowhere to go, so that is the wrap point. Below
                // it, the upward scan stops at the next occupied slot, and at the latest at
                // maxSlot as recorded by loading.
                if ((n5 = this.getSelectedNode().slot) >= this.maxSlot) {
                    // wrap around to the first occupied slot
                    int n6;
                    for (n6 = 0; this.findNodeBySlot(n6) == null; ++n6) {
                    }
                    this.selectedIndex = (byte) this.indexOfSlot(n6);
                    this.updateArrow();
                } else {
                    ++n5;
                    while (this.findNodeBySlot(n5) == null) {
                        ++n5;
                    }
                    this.selectedIndex = (byte) this.indexOfSlot(n5);
                    this.updateArrow();
                }
            } else if (n == -1 || n == 50 || n == 49) {
                // Up movement checks 4, 8, 12 slots above. For slot 9 it tries 5, then 1, then -3,
                // and on reaching a negative slot it keeps the current selection.
                int n7 = 4;
                final byte selectedIndex = this.selectedIndex;
                // Nodes in the first row cannot move up at all.
                if (this.nodes[this.selectedIndex].slot - 4 < 0) {
                    return;
                }
                while (this.findNodeBySlot(this.nodes[this.selectedIndex].slot - n7) == null) {
                    if (this.nodes[this.selectedIndex].slot - n7 < 0) {
                        this.selectedIndex = (byte) this.indexOfSlot(this.nodes[selectedIndex].slot);
                        return;
                    }
                    n7 += 4;
                }
                this.selectedIndex = (byte) this.indexOfSlot(this.findNodeBySlot(this.nodes[this.selectedIndex].slot - n7).slot);
                this.updateArrow();
            } else if (n == -2 || n == 56 || n == 51) {
                // Down movement mirrors up. For slot 22 it tries 26, 30 and then 34, which is 32
                // or more, so the selection stays.
                int n9 = 4;
                final int slot = this.nodes[this.selectedIndex].slot;
                int n8 = slot + 4;
                // Nodes in the last row cannot move down.
                if (this.nodes[this.selectedIndex].slot + 4 >= 32) {
                    return;
                }
                while (this.findNodeBySlot(n8) == null) {
                    if (slot + n9 >= 32) {
                        this.selectedIndex = (byte) this.indexOfSlot(slot);
                        return;
                    }
                    n9 += 4;
                    n8 = slot + n9;
                }
                this.selectedIndex = (byte) this.indexOfSlot(n8);
                this.updateArrow();
            } else if (n == 53) {
                this.requestNodeInfo();
            }
        } else {
            int n10;
            // At or below minSlot the selection wraps to maxSlot and scans downward for an
            // occupied slot. Otherwise it steps down past empty slots toward minSlot.
            if ((n10 = this.getSelectedNode().slot) <= this.minSlot) {
                // wrap around to the last occupied slot
                int n11 = this.maxSlot;
                while (this.findNodeBySlot(n11) == null) {
                    --n11;
                }
                this.selectedIndex = (byte) this.indexOfSlot(n11);
                this.updateArrow();
                return;
            }
            --n10;
            int n12 = n10;
            while (this.findNodeBySlot(n12) == null) {
                --n12;
            }
            this.selectedIndex = (byte) this.indexOfSlot(n12);
            this.updateArrow();
        }
    }

    /**
     * Maps the selected row to a scroll step. Rows whose bottom (60 + 30 * row + 27) fits above
     * screenHeight - 38 get 0, and each lower row gets 1, 2, 3 and so on. On a 240-pixel screen
     * the limit is 202, row 3 ends at 177 and row 4 at 207, so rows 4 to 7 get steps 1 to 4 and
     * row 5 scrolls by 60 pixels.
     */
    private void updateArrow() {
        final int n = this.getSelectedNode().slot / 4;
        final int[] array = { 0, 0, 0, 0, 0, 0, 0, 0 };
        int n3 = 1;
        // rows that fall below the visible area get increasing scroll steps
        for (int i = 0; i < array.length; ++i) {
            if (60 + i * 30 + 27 > GameConfig.screenHeight - 18 - 20) {
                array[i] = n3++;
            }
        }
        // A row outside 0 to 7 matches no case and leaves arrowIndex unchanged.
        switch (n) {
            case 0: {
                this.arrowIndex = array[0];
                break;
            }
            case 1: {
                this.arrowIndex = array[1];
                break;
            }
            case 2: {
                this.arrowIndex = array[2];
                break;
            }
            case 3: {
                this.arrowIndex = array[3];
                break;
            }
            case 4: {
                this.arrowIndex = array[4];
                break;
            }
            case 5: {
                this.arrowIndex = array[5];
                break;
            }
            case 6: {
                this.arrowIndex = array[6];
                break;
            }
            case 7: {
                this.arrowIndex = array[7];
                break;
            }
        }
    }

    /**
     * Only sets the activated flag on the node with id n and never clears it; setItem clears the
     * flag directly when needed.
     */
    private void activate(final int n) {
        final MenuItem2 nodeById;
        if (!(nodeById = this.findNodeById(n)).activated) {
            nodeById.activated = true;
        }
    }

    /**
     * Drops the node copies and removes the top screen, closing the page without sending anything.
     */
    private void clearNodes() {
        this.nodes = null;
        GameCanvas.getInstance().popTop();
    }

    /**
     * Draws the header, scrollbar, scroll arrows, every visible node and the selection frame
     * inside one try, so the bottom bar still draws after a failure. scrollY is refreshed from
     * arrowIndex here, so key handling only has to update arrowIndex.
     */
    public final void paint(final Graphics graphics) {
        GameCanvas.drawBackground(graphics);
        try {
            if (this.mode == 1) {
                GameCanvas.drawTitleBar(graphics, GameData.title,
                        GameData.levelTable[GameData.profile.rank - 1].titleStyle);
                GameCanvas.drawTitle(graphics, "未分配天赋        点", GameConfig.screenWidth / 2, 30,
                        15904077, 3744517, 17);
                // The point count is drawn in the blank gap inside the header label, starting from
                // the label's left edge plus a prefix width. It moves left as digits grow: prefix
                // plus one glyph plus 3 pixels for one digit, prefix plus one glyph for two
                // digits, and the bare prefix for three or more.
                if (this.freePoints < 10) {
                    Colors.drawText(graphics, "" + this.freePoints,
                            GameConfig.screenWidth / 2
                                    - Colors.stringWidth(GameConfig.font, "未分配天赋        点") / 2
                                    + Colors.stringWidth(GameConfig.font, "未分配天赋A") + 3,
                            30, 16777215, 20, true);
                } else if (this.freePoints < 100) {
                    Colors.drawText(graphics, "" + this.freePoints,
                            GameConfig.screenWidth / 2
                                    - Colors.stringWidth(GameConfig.font, "未分配天赋        点") / 2
                                    + Colors.stringWidth(GameConfig.font, "未分配天赋A"),
                            30, 16777215, 20, true);
                } else {
                    Colors.drawText(graphics, "" + this.freePoints,
                            GameConfig.screenWidth / 2
                                    - Colors.stringWidth(GameConfig.font, "未分配天赋        点") / 2
                                    + Colors.stringWidth(GameConfig.font, "未分配天赋"),
                            30, 16777215, 20, true);
                }
            } else {
                GameCanvas.drawTitleBar(graphics, this.titleText,
                        GameData.levelTable[GameData.profile.rank - 1].titleStyle);
                GameCanvas.drawTitle(graphics, this.title, GameConfig.screenWidth / 2, 30, 15904077,
                        3744517, 17);
            }
            // Scrollbar track: 7 pixels wide at x = screenWidth - 11, starting at y 50 with height
            // screenHeight - 80.
            final int n = GameConfig.screenWidth - 11;
            final int n2 = GameConfig.screenHeight - 60 - 20;
            final int selectedRow = this.getSelectedRow();
            final int n3 = 50;
            final int n4 = n;
            final int n5 = n2;
            int n6 = selectedRow;
            if (n6 > 7) {
                n6 = 7;
            } else if (n6 < 0) {
                n6 = 0;
            }
            int n7;
            // Thumb height is the ceiling of (track - 10) / 8, with a minimum of 2; on a 240-pixel
            // screen the track is 160, and 150 / 8 rounds up to 19.
            if ((n7 = (n5 - 10) / 8 + ((n5 - 10) % 8 == 0 ? 0 : 1)) < 2) {
                n7 = 2;
            }
            graphics.setColor(269079);
            graphics.fillRect(n4, n3, 7, n5);
            graphics.setColor(1515549);
            graphics.fillRect(n4 + 1, n3 + 1, 6, n5 - 1);
            // The thumb moves one eighth of the usable track per row; row 3 on that screen gives
            // 55 + 150 * 3 / 8 = 111.
            final int n8 = n3 + 5 + (n5 - 10) * n6 / 8;
            graphics.setColor(7176314);
            graphics.fillRect(n4 + 1, n8, 5, n7);
            graphics.setColor(3425342);
            graphics.fillRect(n4 + 2, n8 + 1, 4, n7 - 1);
            graphics.setColor(1515549);
            graphics.fillRect(n4 + 2, n8 + 1, 3, n7 - 2);
            ImageLoader.getInstance().drawImage(graphics, "/ui/a/0.png", n4 + 1, n8 - 1, 36);
            ImageLoader.getInstance().drawImage(graphics, "/ui/a/1.png", n4 + 1, n8 + n7 + 1, 20);
            // The up arrow shows only while the view is scrolled, and the down arrow only while
            // the selection is not on the last row.
            if (this.arrowIndex != 0) {
                ImageLoader.getInstance().drawImage(graphics, "/ui/2.png", GameConfig.screenWidth / 2,
                        65 - this.bobOffset, 33);
            }
            if (this.getSelectedRow() != 7) {
                ImageLoader.getInstance().drawImage(graphics, "/ui/3.png", GameConfig.screenWidth / 2,
                        GameConfig.screenHeight - 38 + 3 + this.bobOffset, 17);
            }
            // tick alternates between 0 and 1, so bobOffset flips on every second paint.
            if (this.tick >= 1) {
                if (this.bobOffset == 0) {
                    this.bobOffset = 2;
                } else {
                    this.bobOffset = 0;
                }
                this.tick = 0;
            } else {
                ++this.tick;
            }
            final int centerOffset = this.getCenterOffset();
            this.scrollY = 30 * this.arrowIndex;
            for (int i = 0; i < this.nodes.length; ++i) {
                if (this.nodes[i] != null) {
                    final int baseLevel = this.nodes[i].baseLevel;
                    final int extraLevel = this.nodes[i].extraLevel;
                    final int maxLevel = this.nodes[i].maxLevel;
                    // hasChildren marks a row head, because only tier-0 nodes receive a
                    // prerequisites array, which may be empty. hasPrerequisite is true only when
                    // the parent id resolves to a node on this page.
                    this.hasPrerequisite = false;
                    if (this.nodes[i].prerequisites == null) {
                        this.hasChildren = false;
                    } else {
                        this.hasChildren = true;
                    }
                    if (this.nodes[i].parentId == 0) {
                        this.hasPrerequisite = false;
                    } else {
                        final MenuItem2 nodeById;
                        if ((nodeById = this.findNodeById(this.nodes[i].parentId)) == null) {
                            this.hasPrerequisite = false;
                        } else {
                            this.hasPrerequisite = true;
                        }
                    }
                    this.drawNode(graphics, (int) this.nodes[i].id, this.columnX[this.nodes[i].slot % 4],
                            this.rowY[this.nodes[i].slot / 4] + centerOffset, baseLevel, extraLevel, maxLevel,
                            this.hasChildren, this.hasPrerequisite, this.nodes[i].iconId);
                }
            }
            final Sprite loadSprite;
            if ((loadSprite = ImageLoader.getInstance().loadSprite("/kuang/0.aef", null,
                    false)) != null && loadSprite.getPartCount() == 0) {
                loadSprite.addPassword(ImageLoader.getInstance().getPwd("/kuang/0.pwd", false));
                loadSprite.addPassword(ImageLoader.getInstance().getPwd("/kuang/1.pwd", false));
            }
            final Sprite sprite = loadSprite;
            final Frame frame = loadSprite.getFrame(0);
            final Graphics graphics2 = graphics;
            final Frame frame2 = frame;
            // The selection frame is placed 9 pixels into the selected node and uses the same
            // scroll and centering offsets as the nodes.
            sprite.draw(graphics2, this.columnX[this.getSelectedNode().slot % 4] + 9,
                    this.rowY[this.getSelectedNode().slot / 4] + 9 - this.scrollY + this.getCenterOffset(),
                    frame2);
            frame2.release();
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } catch (Exception ex) {
        }
        GameCanvas.drawBottomBar(graphics);
        // The text scrolls only while this page is the top screen, so a dialog over it holds
        // titleScroll still.
        if (GameCanvas.getInstance().peekScreen() instanceof TalentPage) {
            this.titleScroll = Colors.drawScrollingText(graphics, GameConfig.roleByte, 26,
                    GameConfig.screenHeight - 15 + 3, GameConfig.screenWidth - 52, this.titleScroll);
        }

    }

    /**
     * Draws one node at (n2, n3). n is its id, n4 to n6 are its base, extra and max level, b marks
     * a row head, b2 means its parent is on the page, and n7 picks the /t/ icon. Row heads draw
     * links down and across their row, and children draw a bar from their parent.
     */
    private void drawNode(final Graphics graphics, final int n, final int n2, int n3, final int n4, final int n5,
            final int n6, final boolean b, final boolean b2, final int n7) {
        // skip nodes outside the visible area
        if ((n3 -= this.scrollY) + 27 - 3 > GameConfig.screenHeight - 18
                - 20 || n3 < 60) {
            return;
        }
        final MenuItem2 nodeById;
        if ((nodeById = this.findNodeById(n)) == null) {
            return;
        }
        // Head of this node's row: the node in the row's first slot, whose level gates the others
        // in the row.
        final MenuItem2 nodeBySlot = this.findNodeBySlot((nodeById.slot / 4) * 4);
        final MenuItem2 nodeById2 = this.findNodeById(nodeById.parentId);
        if (b) {
            // b3 is true while the head still has levels to fill, and it picks the palette of the
            // head's links.
            final boolean b3 = n4 + n5 < n6;
            if (this.findNodeBySlot(nodeById.slot + 4) != null) {
                drawLink(graphics, n2 + 8, n3 + 18 - 2, 15, (byte) 1, b3);
            }
            // Searching from slot + 3 back toward slot finds the rightmost node in the row; at
            // worst it ends at this slot, which gives a zero-length link.
            int i = 3;
            MenuItem2 menuItem2 = null;
            while (menuItem2 == null) {
                menuItem2 = this.findNodeBySlot(nodeById.slot + i);
                --i;
            }
            drawLink(graphics, n2 + 8, n3 + 10 - 2, this.columnX[menuItem2.slot % 4] - n2, (byte) 0, b3);
        }
        if (b2 && nodeById2 != null) {
            // The bar runs from 18 pixels below the parent's top to 9 pixels above this node. If
            // the parent's end has scrolled above the first row, the bar starts at the first row's
            // top instead.
            final int n8 = this.rowY[nodeById.slot / 4] + this.getCenterOffset() - 9;
            final int n9;
            if ((n9 = this.rowY[nodeById2.slot / 4] + this.getCenterOffset() + 20 - 2) - this.scrollY < this.rowY[0] + this.getCenterOffset() - 9) {
                drawVerticalBar(graphics, n2 + 9 - 3,
                        this.rowY[0] + this.getCenterOffset() - 9,
                        n8 - this.scrollY - (this.rowY[0] + this.getCenterOffset() - 9));
            } else {
                drawVerticalBar(graphics, n2 + 9 - 3, n9 - this.scrollY, n8 - n9);
            }
            ImageLoader.getInstance().drawImage(graphics, "/ui/1.png", n2 + 9, n3 - 8, 17);
        }
        // A true b4 passes false to drawShaded, and nodes without points always get true. A head
        // needs only points. Other nodes also need a maxed row head, and a child needs a total no
        // higher than its parent's. Example: head 5/5, parent total 2, child total 3 gives false.
        boolean b4 = false;
        if (!b) {
            if (nodeById.parentId == 0 && n4 + n5 > 0) {
                if (nodeBySlot.baseLevel + nodeBySlot.extraLevel == nodeBySlot.maxLevel) {
                    b4 = true;
                } else {
                    b4 = false;
                }
            } else if (nodeById.parentId != 0 && n4 + n5 > 0) {
                if (nodeBySlot.baseLevel + nodeBySlot.extraLevel != nodeBySlot.maxLevel) {
                    b4 = false;
                } else if (nodeById.extraLevel + nodeById.baseLevel > nodeById2.baseLevel + nodeById2.extraLevel) {
                    b4 = false;
                } else {
                    b4 = true;
                }
            } else {
                b4 = false;
            }
        } else if (n4 + n5 > 0) {
            b4 = true;
        }
        // Activated nodes get the /t/9.png frame, and all others get /t/8.png.
        if (nodeById.activated) {
            ImageLoader.getInstance().drawImage(graphics, "/t/9.png", n2, n3, 0);
        } else {
            ImageLoader.getInstance().drawImage(graphics, "/t/8.png", n2, n3, 0);
        }
        if (b4) {
            ImageLoader.getInstance().drawShaded(graphics, "/t/" + n7 + ".png", n2 + 3,
                    n3 + 3, 0, false);
        } else {
            ImageLoader.getInstance().drawShaded(graphics, "/t/" + n7 + ".png", n2 + 3,
                    n3 + 3, 0, true);
        }
        // Heads place the level text from the left at x + 3 per digit - 1; other nodes right-align
        // it near x + 16, at x + 16 - 4 per digit - 1.
        if (b) {
            GameCanvas.drawNumber(graphics, "/ui/n/8.png", (n4 + n5), 5, n2
                    + 3 * new StringBuffer().append("").append(n4 + n5).toString().length() - 1, n3 + 10 - 1, -1, 0);
        } else {
            GameCanvas.drawNumber(graphics, "/ui/n/8.png", (n4 + n5), 5,
                    n2 + 18 - 2 - 4 * new StringBuffer().append("").append(n4 + n5).toString().length() - 1,
                    n3 + 10 - 1, -1, 0);
        }
    }

    private int getSelectedRow() {
        return this.nodes[this.selectedIndex].slot / 4;
    }

    /**
     * Linear search that skips null entries and returns the first node with this id, or null.
     */
    private MenuItem2 findNodeById(final int n) {
        int i = 0;
        while (i < this.nodes.length) {
            if (this.nodes[i] == null || this.nodes[i].id != n) {
                ++i;
            } else {
                return this.nodes[i];
            }
        }
        return null;
    }

    /**
     * The same search by slot; null means the grid cell is empty, which the movement and link code
     * rely on.
     */
    private MenuItem2 findNodeBySlot(final int n) {
        int i = 0;
        while (i < this.nodes.length) {
            if (this.nodes[i] == null || this.nodes[i].slot != n) {
                ++i;
            } else {
                return this.nodes[i];
            }
        }
        return null;
    }

    /**
     * Returns the array index for a slot, or 0 when no node holds it, so a miss selects the first
     * array entry.
     */
    private int indexOfSlot(final int n) {
        int i = 0;
        while (i < this.nodes.length) {
            if (this.nodes[i] == null || this.nodes[i].slot != n) {
                ++i;
            } else {
                return i;
            }
        }
        return 0;
    }

    /**
     * Draws a 4-pixel-thick link of length n3 from (n, n2), horizontal when b is 0 and vertical
     * otherwise; b2 chooses between two three-color palettes.
     */
    private static void drawLink(final Graphics graphics, final int n, final int n2, final int n3, final byte b, final boolean b2) {
        int n4;
        int n5;
        int n6;
        if (!b2) {
            n4 = 4178096;
            n5 = 8378591;
            n6 = 335899;
        } else {
            n4 = 5002580;
            n5 = 7765373;
            n6 = 2895155;
        }
        graphics.setColor(n4);
        if (b == 0) {
            graphics.drawLine(n, n2, n + n3, n2);
            graphics.setColor(n5);
            graphics.drawLine(n, n2 - 1, n + n3, n2 - 1);
            graphics.setColor(n6);
            graphics.drawLine(n, n2 - 2, n + n3, n2 - 2);
            graphics.drawLine(n, n2 + 1, n + n3, n2 + 1);
        } else {
            graphics.drawLine(n, n2, n, n2 + n3);
            graphics.setColor(n5);
            graphics.drawLine(n + 1, n2, n + 1, n2 + n3);
            graphics.setColor(n6);
            graphics.drawLine(n + 2, n2, n + 2, n2 + n3);
            graphics.drawLine(n - 1, n2, n - 1, n2 + n3);
        }
    }

    /**
     * Draws a 7-pixel-wide vertical bar n3 + 1 pixels tall at x n. A negative length draws
     * nothing, which happens when the computed end lies above the start.
     */
    private static void drawVerticalBar(final Graphics graphics, final int n, final int n2, final int n3) {
        if (n3 < 0) {
            return;
        }
        graphics.setColor(14733615);
        graphics.drawLine(n, n2, n, n2 + n3);
        graphics.drawLine(n + 6, n2, n + 6, n2 + n3);
        graphics.setColor(13517824);
        graphics.drawLine(n + 1, n2, n + 1, n2 + n3);
        graphics.drawLine(n + 5, n2, n + 5, n2 + n3);
        graphics.setColor(14511461);
        graphics.fillRect(n + 2, n2, 2, n3 + 1);
        graphics.setColor(14647170);
        graphics.drawLine(n + 4, n2, n + 4, n2 + n3);
    }

    private MenuItem2 getSelectedNode() {
        return this.nodes[this.selectedIndex];
    }

    /**
     * Returns half the space left under the last row that fits, used to center the fitting rows
     * vertically. On a 240-pixel screen rows 0 to 3 fit, so the result is (202 - 60 - 120 + 3) / 2
     * = 12. If no row fits, n2 stays 0, as if one row did.
     */
    private int getCenterOffset() {
        final int n = 60 + 0;
        int n2 = 0;
        // last row index that still fits above the bottom bar
        for (int i = 0; i < this.rowY.length && 60 + i * 30 + 27 <= GameConfig.screenHeight
                - 18 -
                20; ++i) {
            n2 = i;
        }
        return (GameConfig.screenHeight - 18 - 20 - n - (n2 + 1) * 30 + 3) / 2;
    }

    /**
     * Request 3504, with 3505 as its paired code, carries an id, the node id and the node's
     * current total level. The id is the player id in mode 1 and the static viewedPlayerId in mode 2.
     */
    private void requestNodeInfo() {
        // Called for keys -6 and -5 in mode 2, for key 53, and for menu id 1.
        final MenuItem2 selectedNode = this.getSelectedNode();
        long playerId;
        if (this.mode == 1) {
            GameData.getInstance();
            playerId = GameData.getPlayerId();
        } else {
            playerId = viewedPlayerId;
        }
        final ServerRequest request = new ServerRequest(3504, 3505);
        request.writeLong(playerId);
        request.writeInt((int) selectedNode.id);
        request.writeInt(selectedNode.baseLevel + selectedNode.extraLevel);
        request.send();
    }

    /**
     * Node ids present in GameData.itemIndex are replaced with fresh copies, and ids missing from
     * the map keep their old objects. maxSlot and minSlot are not reset, so they can only widen.
     */
    public final void refreshNodes() {
        // Fresh copies do not carry childId or prerequisites over, so the passes below rebuild
        // both.
        for (int i = 0; i < this.nodes.length; ++i) {
            if (this.nodes[i] != null) {
                final Integer n = new Integer((int) this.nodes[i].id);
                final MenuItem2 menuItem2;
                if ((menuItem2 = (MenuItem2) GameData.itemIndex.get(n)) != null) {
                    this.nodes[i] = new MenuItem2();
                    this.nodes[i].label = menuItem2.label;
                    this.nodes[i].id = menuItem2.id;
                    this.nodes[i].maxLevel = menuItem2.maxLevel;
                    this.nodes[i].parentId = menuItem2.parentId;
                    this.nodes[i].activated = menuItem2.activated;
                    this.nodes[i].baseLevel = menuItem2.baseLevel;
                    this.nodes[i].extraLevel = menuItem2.extraLevel;
                    this.nodes[i].tier = menuItem2.tier;
                    this.nodes[i].slot = menuItem2.slot;
                    this.nodes[i].iconId = menuItem2.iconId;
                }
            }
        }
        for (int j = 0; j < this.nodes.length; ++j) {
            if (this.nodes[j] != null) {
                // When several nodes share a parent, the last one in array order becomes the
                // parent's childId.
                if (this.nodes[j].parentId != 0) {
                    final int parentId = this.nodes[j].parentId;
                    if (this.findNodeById(parentId) != null) {
                        this.findNodeById(parentId).childId = (int) this.nodes[j].id;
                    }
                }
                if (this.nodes[j].slot > this.maxSlot) {
                    this.maxSlot = (byte) this.nodes[j].slot;
                }
                if (this.nodes[j].slot < this.minSlot) {
                    this.minSlot = (byte) this.nodes[j].slot;
                }
            }
        }
        // Each tier-0 node lists the occupied slots among the next four. Slot + 4 is the cell
        // below, so a head at slot 8 with slots 9, 10 and 12 occupied gets {9, 10, 12}.
        for (int k = 0; k < this.nodes.length; ++k) {
            if (this.nodes[k] != null && this.nodes[k].tier == 0) {
                int n2 = 0;
                for (int l = 1; l < 5; ++l) {
                    if (this.findNodeBySlot(this.nodes[k].slot + l) != null) {
                        ++n2;
                    }
                }
                final int[] prerequisites = new int[n2];
                int n3 = 0;
                for (int n4 = 1; n4 < 5; ++n4) {
                    if (this.findNodeBySlot(this.nodes[k].slot + n4) != null) {
                        prerequisites[n3] = this.findNodeBySlot(this.nodes[k].slot + n4).slot;
                        ++n3;
                    }
                }
                this.nodes[k].prerequisites = prerequisites;
            }
        }
        // Resetting freePoints and pendingPoints here throws away locally added points that were
        // not sent.
        this.freePoints = GameData.gold;
        this.selectedIndex = (byte) this.indexOfSlot(this.minSlot);
        this.pendingPoints = new int[32];
    }

    /**
     * Copies each entry field by field, so local level changes do not touch the source array. It
     * then links parents to children, records the slot range and builds the row-head lists the
     * same way refreshNodes does. An exception stops the work and keeps whatever was set so far.
     */
    private void loadNodes(final MenuItem2[] array) {
        try {
            this.nodes = new MenuItem2[array.length];
            for (int i = 0; i < this.nodes.length; ++i) {
                if (array[i] != null) {
                    this.nodes[i] = new MenuItem2();
                    this.nodes[i].label = array[i].label;
                    this.nodes[i].id = array[i].id;
                    this.nodes[i].maxLevel = array[i].maxLevel;
                    this.nodes[i].parentId = array[i].parentId;
                    this.nodes[i].activated = array[i].activated;
                    this.nodes[i].baseLevel = array[i].baseLevel;
                    this.nodes[i].extraLevel = array[i].extraLevel;
                    this.nodes[i].tier = array[i].tier;
                    this.nodes[i].slot = array[i].slot;
                    this.nodes[i].iconId = array[i].iconId;
                }
            }
            for (int j = 0; j < this.nodes.length; ++j) {
                if (this.nodes[j] != null) {
                    // nodeCount counts non-null entries and is never reset, so it grows on each
                    // call.
                    ++this.nodeCount;
                    if (this.nodes[j].parentId != 0) {
                        final int parentId = this.nodes[j].parentId;
                        if (this.findNodeById(parentId) != null) {
                            this.findNodeById(parentId).childId = (int) this.nodes[j].id;
                        }
                    }
                    if (this.nodes[j].slot > this.maxSlot) {
                        this.maxSlot = (byte) this.nodes[j].slot;
                    }
                    if (this.nodes[j].slot < this.minSlot) {
                        this.minSlot = (byte) this.nodes[j].slot;
                    }
                }
            }
            for (int k = 0; k < this.nodes.length; ++k) {
                if (this.nodes[k] != null && this.nodes[k].tier == 0) {
                    int n = 0;
                    for (int l = 1; l < 5; ++l) {
                        if (this.findNodeBySlot(this.nodes[k].slot + l) != null) {
                            ++n;
                        }
                    }
                    final int[] prerequisites = new int[n];
                    int n2 = 0;
                    for (int m = 1; m < 5; ++m) {
                        if (this.findNodeBySlot(this.nodes[k].slot + m) != null) {
                            prerequisites[n2] = this.findNodeBySlot(this.nodes[k].slot + m).slot;
                            ++n2;
                        }
                    }
                    this.nodes[k].prerequisites = prerequisites;
                }
            }
            this.freePoints = GameData.gold;
            // The selection starts at the lowest occupied slot.
            this.selectedIndex = (byte) this.indexOfSlot(this.minSlot);
            this.pendingPoints = new int[32];
        } catch (Exception ex) {
        }
    }

    public static TalentPage getInstance() {
        return instance;
    }

    /**
     * Nothing advances per frame here; the arrow bob changes inside paint.
     */
    public final void update() {
    }

    /**
     * Always reports a full screen. The page closes only through popTop.
     */
    public final boolean isFullScreen() {
        return true;
    }

    /**
     * Only the left soft key is labeled; the right label is cleared.
     */
    public final void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel("MENU");
        GameCanvas.getInstance().setRightLabel("");
    }

    /**
     * Entries for the point menu; setItem acts on ids 0 to 6.
     */
    public final MenuItem2[] getItems() {
        return MenuCatalog.buildPointMenu();
    }

    /**
     * Handles chosen items by id. 0 adds a point to the selected node, 1 requests its info, 2 asks
     * for a reset, and 3 prompts to save. 4 sends the pending points, 5 discards them, and 6 only
     * closes the top screen.
     */
    public final void setItem(final MenuItem2 menuItem2) {
        switch ((int) menuItem2.id) {
            case 0: {
                GameCanvas.getInstance().popTop();
                Dialog dialog = null;
                final MenuItem2 selectedNode;
                // required player level for the next rank of a non-root talent
                final int n18 = ((selectedNode = this.getSelectedNode()).baseLevel
                        + selectedNode.extraLevel == selectedNode.maxLevel ||
                                selectedNode.prerequisites != null) ? 0
                                        : ((45 + 55 * (selectedNode.baseLevel
                                                + selectedNode.extraLevel + 1)) + 5) / 10;
                // A point is added only with free points, an activated node and enough player
                // level. For n18, next rank 1 gives (45 + 55 + 5) / 10 = 10, rank 2 gives 16, and
                // rank 3 gives 21.
                if (this.freePoints > 0 && selectedNode.activated && GameData.playerLevel >= n18) {

                    if (selectedNode.baseLevel + selectedNode.extraLevel >= selectedNode.maxLevel) {
                        dialog = new Dialog("", "该天赋已经最高级了！");
                        GameCanvas.getInstance().showDialogWithTimeout(dialog, (short) 15);
                    } else {
                        // The point is recorded by slot for the save request and applied to
                        // baseLevel at once, so paint and the gating checks see it right away.
                        ++this.pendingPoints[selectedNode.slot];
                        ++selectedNode.baseLevel;
                        --this.freePoints;
                        // Maxing a row head activates each node in its prerequisites that has no
                        // parent or whose parent's total already exceeds its own.
                        if (selectedNode.prerequisites != null) {
                            if (selectedNode.baseLevel + selectedNode.extraLevel == selectedNode.maxLevel) {
                                for (int i9 = 0; i9 < selectedNode.prerequisites.length; ++i9) {
                                    if (this.findNodeBySlot(selectedNode.prerequisites[i9]).parentId == 0 ||
                                            this.findNodeById(
                                                    this.findNodeBySlot(selectedNode.prerequisites[i9]).parentId).baseLevel +
                                                    this.findNodeById(
                                                            this.findNodeBySlot(selectedNode.prerequisites[i9]).parentId).extraLevel >
                                                    this.findNodeBySlot(selectedNode.prerequisites[i9]).baseLevel +
                                                            this.findNodeBySlot(selectedNode.prerequisites[i9]).extraLevel) {
                                        this.activate((int) this.findNodeBySlot(selectedNode.prerequisites[i9]).id);
                                    }
                                }
                            }

                        } else if (selectedNode.parentId != 0) {
                            // A child that reaches its parent's total while the parent is not
                            // maxed is deactivated, so it cannot pass its parent.
                            if (selectedNode.baseLevel + selectedNode.extraLevel >= this
                                    .findNodeById(selectedNode.parentId).baseLevel
                                    + this.findNodeById(selectedNode.parentId).extraLevel) {
                                if (this.findNodeById(selectedNode.parentId).baseLevel
                                        + this.findNodeById(selectedNode.parentId).extraLevel != this
                                                .findNodeById(selectedNode.parentId).maxLevel) {
                                    final MenuItem2 p28;
                                    if ((p28 = this.findNodeById((int) selectedNode.id)).activated) {
                                        p28.activated = false;
                                    }
                                }
                            }

                        }
                        // Raising a node above its child's total activates the child once the
                        // child's row head is maxed; slot / 4 << 2 is the first slot of that row.
                        if (selectedNode.childId != 0) {
                            final MenuItem2 nodeById2;
                            if ((nodeById2 = this.findNodeById(selectedNode.childId))
                                    .baseLevel + nodeById2.extraLevel < selectedNode.baseLevel
                                            + selectedNode.extraLevel
                                    &&
                                    this.findNodeBySlot(
                                            (nodeById2.slot / 4 << 2)).baseLevel +
                                            this.findNodeBySlot((nodeById2.slot / 4 << 2)).extraLevel ==
                                            this.findNodeBySlot((nodeById2.slot / 4 << 2)).maxLevel) {
                                this.activate(selectedNode.childId);
                            }

                        }

                    }
                } else if (selectedNode.baseLevel + selectedNode.extraLevel == selectedNode.maxLevel) {
                    // The else-if chain reports only the first failing check, in the order maxed,
                    // not activated, no free points, level too low.
                    dialog = new Dialog("", "该天赋已经最高级了！");
                    GameCanvas.getInstance().showDialogWithTimeout(dialog, (short) 15);
                } else if (!selectedNode.activated) {
                    dialog = new Dialog("", "该天赋没有被激活!");
                    GameCanvas.getInstance().showDialogWithTimeout(dialog, (short) 15);
                } else if (this.freePoints <= 0) {
                    dialog = new Dialog("", "没有可用天赋点!");
                    GameCanvas.getInstance().showDialogWithTimeout(dialog, (short) 15);
                } else if (GameData.playerLevel < n18) {
                    dialog = new Dialog("", "对不起，您的人物等级未达到要求!");
                    GameCanvas.getInstance().showDialogWithTimeout(dialog, (short) 15);
                }
                break;
            }
            case 1: {
                GameCanvas.getInstance().popTop();
                this.requestNodeInfo();
                return;
            }
            case 2: {
                GameCanvas.getInstance().popTop();
                Dialog q1 = null;
                boolean b6 = false;
                // A reset is requested only when some node has base points; request 3500 is paired
                // with code 2001.
                for (int n28 = 0; n28 < this.nodes.length; ++n28) {
                    if (this.nodes[n28] != null && this.nodes[n28].baseLevel > 0) {
                        b6 = true;
                        break;
                    }
                }
                if (b6) {
                    final ServerRequest q2 = new ServerRequest(3500, 2001);
                    q2.send();
                } else {
                    q1 = new Dialog("", "你没有天赋点可以重置！");
                    GameCanvas.getInstance().showDialogWithTimeout(q1, (short) 15);
                }
                return;
            }
            case 3: {
                boolean q4 = false;
                // Repeats the -7 key's pending check and opens the same save confirmation, or a
                // plain notice when nothing is pending.
                for (final int n33 : this.pendingPoints) {
                    if (n33 != 0) {
                        q4 = true;
                        break;
                    }
                }
                if (q4) {
                    GameCanvas.getInstance().popTop();
                    this.pendingSave = false;
                    final Dialog screen4 = new Dialog(null, "是否保存所加天赋？", MenuCatalog.buildConfirmMenu());
                    screen4.setListener(this);
                    GameCanvas.getInstance().pushScreen(screen4);
                } else {
                    GameCanvas.getInstance().popTop();
                    final Dialog screen5 = new Dialog(null, "没有可保存的天赋点");
                    screen5.setListener(this);
                    GameCanvas.getInstance().pushScreen(screen5);
                }
                return;
            }
            case 4: {
                this.pendingSave = true;
                if (this.pendingSave) {
                    // Payload: a byte count of nonzero slots, then an id and a point count for
                    // each slot, in slot order. Example: 2 points in slot 0 and 1 in slot 5 send
                    // count 2, then (id of slot 0, 2) and (id of slot 5, 1). Each sent slot is
                    // zeroed.
                    final ServerRequest q5 = new ServerRequest(3501);
                    byte b7 = 0;
                    for (int n37 = 0; n37 < this.pendingPoints.length; ++n37) {
                        if (this.pendingPoints[n37] != 0) {
                            ++b7;
                        }
                    }
                    q5.writeByte(b7);
                    for (int n38 = 0; n38 < this.pendingPoints.length; ++n38) {
                        if (this.pendingPoints[n38] != 0) {
                            q5.writeInt((int) this.findNodeBySlot(n38).id);
                            q5.writeInt(this.pendingPoints[n38]);
                            this.pendingPoints[n38] = 0;
                        }
                    }
                    q5.send();
                    GameCanvas.getInstance().popTop();
                    // With arrowIndex at 0, the next paint sets scrollY to 0 and shows the top of
                    // the grid.
                    this.arrowIndex = 0;
                }
                GameCanvas.getInstance().popTop();
                return;
            }
            case 5: {
                // Reloads nodes from GameData.itemIndex. This drops the local baseLevel increments
                // and clears pendingPoints, so the unsaved points are discarded.
                this.refreshNodes();
                GameCanvas.getInstance().popTop();
                return;
            }
            case 6: {
                // Closes the top screen and leaves pendingPoints as they are.
                GameCanvas.getInstance().popTop();
                return;
            }
        }
    }

    /**
     * Recomputes column and row positions from GameConfig.screenWidth instead of the arguments,
     * and keeps the baseX chosen at construction.
     */
    public final void onSizeChanged(final int width, final int height) {
        this.columnX[0] = this.baseX - 17;
        this.columnX[1] = this.baseX + 18;
        this.columnX[2] = ((GameConfig.screenWidth + this.baseX) - 4) / 2 - 14;
        this.columnX[3] = GameConfig.screenWidth - 46;
        for (int i = 0; i < this.rowY.length; ++i) {
            this.rowY[i] = 0
                    + i * 30 + 60 + 4;
        }

    }
}
