package unnamed;

/**
 * Timing and effects of one queued battle action (see FightScreen.fillMatrix and paint).
 */
public class Matrix {
    public byte windUpAnim;
    public byte hitAnim;
    public byte kind;
    public int skillId;
    public byte effectSide;
    public byte effectFrame;
    public byte[] values;
    public byte[] counts;
    public int[] ids;
    public byte turns;
}
