package unnamed;

/**
 * A battle reward: the world object of kind 3 whose id ends a won battle (FightScreen finds it with
 * GameState.find((byte) 3, id) and hands it to GameState.showReward). It draws nothing.
 */
public class Reward extends EmptyDrawable {
    public long id;
    public int x;
    public int y;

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
}
