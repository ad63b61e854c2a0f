package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A Drawable that draws nothing, has no size and is never done: the shared Drawable.DEFAULT.
 */
public class EmptyDrawable implements Drawable {
    public void draw(Graphics graphics, int x, int y, int width, int height) {
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public boolean isVisible() {
        return false;
    }

    public long getId() {
        return 0L;
    }

    public void update() {
    }

    public boolean isDone() {
        return false;
    }

    public void setEnabled(boolean enabled) {
    }

    public short[] getCoords() {
        return null;
    }
}
