package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Another player on the map (onItemsUpdated adds, updates and removes them): an id, a name and the
 * value the engine sends with it.
 */
public class RemotePlayer implements Drawable {
    public long id;
    public long stamp;
    // Set while the player is held by the game (not moved by engine updates).
    public boolean locked;
    public boolean inParty;
    public String name;
    public int value;
    private boolean enabled = true;

    public void init(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public void update(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public void draw(Graphics g, int x, int y, int width, int height) {
        if (name != null) {
            Colors.drawText(g, name, x, y, 0xFFFFFF, Graphics.TOP | Graphics.LEFT, true);
        }
    }

    public int getWidth() {
        return name == null ? 0 : Colors.stringWidth(GameConfig.font, name);
    }

    public int getHeight() {
        return GameConfig.fontHeight;
    }

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public boolean isVisible() {
        return enabled;
    }

    public long getId() {
        return id;
    }

    public void update() {
    }

    public boolean isDone() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public short[] getCoords() {
        return null;
    }
}
