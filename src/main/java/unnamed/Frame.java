package unnamed;

/**
 * Playback position in one animation of a Sprite (see Sprite for the layout).
 */
public class Frame {
    /** The animation's index in its .aef. */
    public final int anim;
    /** The next cell to draw. */
    public int step;
    /** The cell drawn last. */
    public int last;
    /** Set when the last cell of the animation has been drawn. */
    public boolean ended;

    public Frame(int anim) {
        this.anim = anim;
    }

    /** Ends a paint's use of the frame; the position stays with the sprite for the next paint. */
    public void release() {
    }
}
