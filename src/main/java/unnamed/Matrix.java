package unnamed;

/**
 * Timing and effects of one queued battle action (see FightScreen.applyBuff and paint).
 */
public class Matrix {
    public byte valueA;
    public byte valueB;
    public byte kind;
    public int skillId;
    public byte effectSide;
    public byte effectFrame;
    public byte[] values;
    public byte[] counts;
    public int[] ids;
    public byte turns;
}
