package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A battle reward: the world object of kind 3 whose id ends a won battle (FightScreen finds it with
 * GameState.find((byte) 3, id) and hands it to GameState.showReward).
 */
public class Reward implements Drawable {
    public long id;
    public int x;
    public int y;

    public void draw(Graphics graphics, int x, int y, int width, int height) {
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public boolean isVisible() {
        return true;
    }

    public long getId() {
        return this.id;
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
