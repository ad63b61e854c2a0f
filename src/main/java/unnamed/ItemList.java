/*
 * Keeps a scrolling, selectable list of MenuItem2 entries and passes drawing and activation to an
 * ItemListener. Items come either from a fixed array (setItems) or from an ObjectList that is
 * copied into a local array again at every handleKey and paint. setItemHeight must come before
 * setBounds, because setBounds derives visibleRows from the row gap and the font height. scrollTo
 * and setSelectedIndex keep selectedIndex and scrollTop in step. handleKey and paint both move a
 * selection that lies past the end of a shrunken list back to the last item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单项列表 —— 通用列表组件，支持直接数组或数据提供者两种模式
 */
public final class ItemList {

    private MenuItem2[] items;
    private ObjectList provider;
    private int itemCount;
    private boolean key5Selects;
    /**
     * When set, key 53 fires onItemAction in non-numeric mode, and also with an empty list.
     */
    private int selectedIndex;
    public String title;             // 列表标题
    private MenuItem2 current;
    private ItemListener renderer;

    // 视口参数
    private int scrollTop = 0;
    private int listX;
    private int listY;
    private int viewHeight;
    private int viewWidth;
    private int visibleRows;
    /**
     * The extra vertical gap added to fontHeight for each row, not the full row height.
     */
    private int rowHeight;
    private boolean loopCursor = true;
    private boolean numericKeys;      // true=1-9选中, false=2/8切换

    public ItemList(String title) {
        this.title = title;
    }

    public final void setItemHeight(int h) {
        rowHeight = h;
    }

    public final void enableKey5() {
        key5Selects = true;
    }

    public final void setItems(MenuItem2[] items) {
        // Clearing provider stops syncProvider from overwriting this array. selectedIndex and
        // scrollTop are kept, so a shorter array is corrected at the next handleKey or paint.
        provider = null;
        this.items = items;
        if (items != null && items.length > 0) {
            current = items[0];
        } else {
            current = null;
        }
    }

    // 绑定数据提供者 自动创建本地数组
    public final void setProvider(ObjectList p) {
        provider = p;
        // syncProvider compares against this snapshot and reallocates only when the size differs.
        itemCount = provider.size();
        items = new MenuItem2[itemCount];
        provider.copyInto(items);
        if (items != null && items.length > 0) {
            current = items[0];
        } else {
            current = null;
        }
    }

    public final void disableCursorLoop(boolean val) {
        // Turns off wrap-around for both moveCursor calls in handleKey.
        loopCursor = false;
    }

    public final void setBounds(int x, int y, int w, int h, boolean numericMode, int anchor) {
        viewWidth = w;
        viewHeight = h;
        int[] rect = Colors.anchorRect(x, y, w, h, anchor);
        listX = rect[0];
        listY = rect[1];
        numericKeys = numericMode;
        // A row takes fontHeight + rowHeight, but the last row needs no trailing gap, hence h +
        // rowHeight. Example: h 80, fontHeight 16 and gap 4 give 84 / 20 = 4 rows; gap 0 gives 5.
        int rowH = GameConfig.fontHeight + rowHeight;
        visibleRows = (h + rowHeight) / rowH;
    }

    public final int pageUp() {
        scrollTo(scrollTop - visibleRows);
        return selectedIndex;
    }

    public final int pageDown() {
        scrollTo(scrollTop + visibleRows);
        return selectedIndex;
    }

    //  滚动到指定位置（钳位到合法范围） 同步选中项偏移
    public final void scrollTo(int offset) {
        // The offset is clamped to 0..max(0, length - visibleRows), and selectedIndex moves by the
        // same amount so the highlight keeps its row on screen. Example with 10 items and 4
        // visible, top 0, selected 1: scrollTo(4) gives top 4 and selected 5; scrollTo(8) is
        // clamped to 6, giving selected 7.
        if ((items == null) || (items.length == 0)) {
            offset = 0;
        } else if (offset < 0) {
            offset = 0;
        } else if (offset > items.length - visibleRows) {
            offset = Math.max(0, items.length - visibleRows);
        }
        selectedIndex += offset - scrollTop;
        // Only the lower bound is enforced here; a selection past the end is corrected by
        // handleKey and paint.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        scrollTop = offset;
    }

    // 顶部是否还有未显示的条目
    public final boolean hasAbove() {
        if (scrollTop > 0) {
            return true;
        }
        return false;
    }

    // 底部是否还有未显示的条目
    public final boolean hasBelow() {
        if ((items != null) && (items.length > 0)) {
            // scrollTop + visibleRows - 1 is the last visible index.
            if (scrollTop + visibleRows - 1 < items.length - 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    //  按键处理 — 上下/数字选中，确认按钮触发回调
    public final int handleKey(int key) {
        // The provider copy is refreshed first so that indexes refer to its current contents.
        if (provider != null) {
            syncProvider();
        }
        if (items == null || items.length == 0) {
            current = null;
            // With an empty list, -6, -5, or 53 after enableKey5 still call onItemAction(null), so
            // listeners must accept null.
            if ((!key5Selects || key != 53) && key != -6 && key != -5) {
                return -1;
            }
            renderer.onItemAction(null);
            return -1;
        }
        // If the list has shrunk below the selection, the last item is selected, as in paint.
        if (selectedIndex >= items.length) {
            scrollTo(items.length - visibleRows);
            setSelectedIndex(items.length - 1);
        }
        // 方向键（非数字模式下还有2/8键）移动选中
        int newSel = Colors.moveCursor(selectedIndex, key, -1, -2, 0, items.length - 1, loopCursor);
        if (!numericKeys) {
            newSel = Colors.moveCursor(newSel, key, 50, 56, 0, items.length - 1, loopCursor);
        }

        setSelectedIndex(newSel);
        if (numericKeys) {
            // 数字键1-9直接选中并触发回调
            if (key >= 49 && key <= 57) {
                // Keys 49 to 57 map to indexes 0 to 8 and fire only when that index exists.
                int idx = key - 49;
                if (idx >= 0 && idx < items.length) {
                    selectedIndex = idx;
                    renderer.onItemAction(items[selectedIndex]);
                }
            }
        } else if (key5Selects && key == 53) {
            renderer.onItemAction(items[selectedIndex]);
        }
        // 左软键或确认键触发回调
        if (key == -6 || key == -5) {
            // Confirm keys fire for the current selection in both modes, so renderer must be set
            // before keys reach this list.
            renderer.onItemAction(items[selectedIndex]);
        }
        return selectedIndex;
    }

    //  设置选中项（自动滚动视口到可见范围）
    public final void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored. Otherwise scrollTop moves only as far as needed: up to
        // the index, or until the index is the bottom visible row. Example: 4 visible, top 0,
        // index 6 gives top 3.
        if ((index < 0) || (index >= items.length)) {
            return;
        }
        selectedIndex = index;
        if (selectedIndex < scrollTop) {
            scrollTop = selectedIndex;
        } else if (selectedIndex >= scrollTop + visibleRows) {
            scrollTop = selectedIndex - visibleRows + 1;
        }
        if (scrollTop < 0) {
            scrollTop = 0;
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final MenuItem2 getSelectedItem() {
        if ((items != null) && (selectedIndex < items.length)) {
            // Also caches the result in current.
            current = items[selectedIndex];
        } else {
            current = null;
        }
        return current;
    }

    public final MenuItem2[] getItems() {
        return items;
    }

    private void syncProvider() {
        if (itemCount != provider.size()) {
            itemCount = provider.size();
            items = new MenuItem2[itemCount];
        }
        provider.copyInto(items);
    }

    // 绘制可见行
    public final void paint(Graphics g) {
        if (provider != null) {
            syncProvider();
        }
        if ((renderer == null) || (items == null) || (items.length <= 0)) {
            return;
        }
        if (selectedIndex >= items.length) {
            scrollTo(items.length - visibleRows);
            setSelectedIndex(items.length - 1);
        }
        // Normal rows are drawn clipped to the viewport. The selected row is drawn afterwards with
        // the clip reset to the full screen and is given viewWidth, so its highlight may extend
        // outside the viewport.
        g.setClip(listX, listY, viewWidth, viewHeight);
        for (int i = 0; (i < visibleRows) && (i + scrollTop < items.length); i++) {
            if (i + scrollTop != selectedIndex) {
                // Row i is drawn at listY + (fontHeight + rowHeight) * i.
                renderer.drawItemNormal(g, items[(i + scrollTop)], listX, listY + (GameConfig.fontHeight + rowHeight ) * i);
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (items.length > 0) {
            renderer.drawItemSelected(g, items[selectedIndex], listX,
                    listY + (GameConfig.fontHeight + rowHeight) * (selectedIndex - scrollTop), viewWidth);
        }
    }

    public final void drawScrollBar(Graphics g, int x) {
        if (items != null && items.length > 1) {
            // Drawn 3 px above listY, spanning the viewport height, and only when there are at
            // least two items.
            Colors.drawScrollBar(g, x, listY - 3, viewHeight, items.length, selectedIndex);
        }
    }

    public final void setRenderer(ItemListener callback) {
        renderer = callback;
    }

    public final int getCount() {
        if (items == null) {
            return 0;
        }
        return items.length;
    }

    public final int getVisibleCount() {
        return visibleRows;
    }

}
