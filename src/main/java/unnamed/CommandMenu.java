package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle command bar: the owner's current buttons (getItems) as a row of icons above the status
 * tiles. Left/right move the cursor, fire or the left soft key picks the button through
 * owner.setItem; disabled buttons are drawn grey and cannot be picked. Digit keys are the owner's
 * hot keys and are left alone.
 */
public class CommandMenu {
    private static final int CELL = 22;
    private final FightScreen owner;
    private int selected;

    public CommandMenu(FightScreen owner) {
        this.owner = owner;
    }

    /** Back to the first button. */
    public void reset() {
        this.selected = 0;
    }

    /** Called when the owner's buttons changed: keeps the cursor on an existing, enabled button. */
    public void refresh() {
        MenuItem2[] items = this.owner.getItems();
        if (items == null || items.length == 0) {
            this.selected = 0;
            return;
        }
        if (this.selected >= items.length) {
            this.selected = items.length - 1;
        }
        for (int i = 0; i < items.length && (items[this.selected] == null || !items[this.selected].enabled); ++i) {
            this.selected = (this.selected + 1) % items.length;
        }
    }

    public void paint(Graphics g) {
        MenuItem2[] items = this.owner.getItems();
        if (items == null) {
            return;
        }
        int left = GameConfig.screenWidth - items.length * CELL >> 1;
        int top = GameConfig.screenHeight - 20 - GameConfig.fontHeight - CELL - 4;
        for (int i = 0; i < items.length; ++i) {
            int x = left + i * CELL;
            g.setColor(i == this.selected ? 0xFFDB36 : 0x5D5642);
            g.drawRoundRect(x + 1, top + 1, CELL - 3, CELL - 3, 6, 6);
            if (items[i] != null && items[i].icon != null) {
                ImageLoader.getInstance().drawShaded(g, items[i].icon, x + (CELL >> 1), top + (CELL >> 1), Graphics.HCENTER | Graphics.VCENTER, !items[i].enabled);
            }
        }
    }

    public void handleKey(int keyCode) {
        MenuItem2[] items = this.owner.getItems();
        if (items == null || items.length == 0) {
            return;
        }
        switch (keyCode) {
            case -3: {
                this.selected = (this.selected + items.length - 1) % items.length;
                break;
            }
            case -4: {
                this.selected = (this.selected + 1) % items.length;
                break;
            }
            case -5:
            case -6: {
                if (this.selected < items.length && items[this.selected] != null && items[this.selected].enabled) {
                    this.owner.setItem(items[this.selected]);
                }
                break;
            }
        }
    }
}
