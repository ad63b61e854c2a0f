package unnamed;

/**
 * Plain data holder with public fields and no behaviour.
 */
public class ItemInfo {
   public String label;
   public boolean visible;
   public byte kind;
   public byte level;
   public byte slot;
   public int x;
   public int y;
   public int count;
}
