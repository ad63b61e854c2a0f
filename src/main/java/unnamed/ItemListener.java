package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Receives the choice made in an ItemList and draws its rows.
 */
public interface ItemListener {
    void onItemAction(MenuItem2 item);

    void drawItemNormal(Graphics g, MenuItem2 item, int x, int y);

    void drawItemSelected(Graphics g, MenuItem2 item, int x, int y, int width);
}
