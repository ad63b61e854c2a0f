package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A popup menu over its owner screen: it lists the owner's getItems() in a small box placed at a
 * point with an anchor. A choice goes to the owner's setItem (which closes the popup as it needs);
 * the right soft key closes it.
 */
public class InputDialog implements Screen, ItemListener {
    private Screen owner;
    private ItemList list;
    private MenuItem2[] items;
    private int width;
    private int height;
    private int left;
    private int top;
    private String leftLabel;
    private String rightLabel;

    public InputDialog(Screen owner) {
        this.owner = owner;
        items = owner.getItems();
        if (items == null) {
            items = new MenuItem2[0];
        }
        list = new ItemList("");
        list.setItems(items);
        list.setRenderer(this);
        list.enableKey5();
        int w = 0;
        for (int i = 0; i < items.length; i++) {
            int itemWidth = Colors.stringWidth(GameConfig.font, items[i].label);
            if (itemWidth > w) {
                w = itemWidth;
            }
        }
        width = w + 24;
        height = items.length * GameConfig.fontHeight + 12;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Places the box at (x, y) with a Graphics anchor and sets the soft-key labels it shows.
     */
    public void show(int x, int y, int anchor, String leftLabel, String rightLabel) {
        int[] rect = Colors.anchorRect(x, y, width, height, anchor);
        left = rect[0];
        top = rect[1];
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        list.setBounds(left + 12, top + 6, width - 24, height - 12, false, Graphics.LEFT | Graphics.TOP);
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        list.handleKey(keyCode);
        if (keyCode == -7) {
            GameCanvas.getInstance().removeScreen(this);
        }
    }

    public void paint(Graphics g) {
        GameCanvas.drawBorderedBoxColored(g, left, top, width, height, 13815751);
        list.paint(g);
    }

    public void onItemAction(MenuItem2 item) {
        if (item != null) {
            owner.setItem(item);
        }
    }

    public void drawItemNormal(Graphics g, MenuItem2 item, int x, int y) {
        Colors.drawText(g, item.label, x, y, 0x1a1a1a, Graphics.LEFT | Graphics.TOP, true);
    }

    public void drawItemSelected(Graphics g, MenuItem2 item, int x, int y, int width) {
        g.setColor(0xfffef3);
        g.fillRect(x - 6, y, width + 12, GameConfig.fontHeight);
        Colors.drawText(g, item.label, x, y, 0x1a1a1a, Graphics.LEFT | Graphics.TOP, true);
    }

    public MenuItem2[] getItems() {
        return items;
    }

    public void setItem(MenuItem2 item) {
    }

    public boolean isFullScreen() {
        return false;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel(leftLabel);
        GameCanvas.getInstance().setRightLabel(rightLabel);
    }
}
