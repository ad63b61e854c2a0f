package unnamed;

/**
 * An option of a platform reply: its label and the call (service, method, param, extra, data) it makes.
 */
public class ItemInfo {
   public String label;
   public boolean visible;
   public byte kind;
   public byte service;
   public byte method;
   public int param;
   public int extra;
   public int data;
}
