package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle background: /fb/<id>.mapg, a jar resource holding one PNG picture (our layout). It is
 * drawn behind the units, at the position set by scrollTo, over a black screen.
 */
public class BattleMap {
    private final Image image;
    private final int width;
    private final int height;
    private int x;
    private int y;

    private BattleMap(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    /** The map dir + file for a view of width x height, or null when there is none. */
    public static BattleMap load(String dir, String file, int width, int height, boolean cache) {
        Image image = ImageLoader.getInstance().load(dir + file, cache, false);
        return image == null ? null : new BattleMap(image, width, height);
    }

    /** Places the picture's top left corner at x, y of the view (now: at once; the only use). */
    public void scrollTo(int x, int y, boolean now) {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, this.width, this.height);
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
    }
}
