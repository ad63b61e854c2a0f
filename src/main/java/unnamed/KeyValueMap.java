package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * String-keyed map that keeps insertion order: values() returns the values in the order their
 * keys were first put (FightScreen paints and picks default targets in that order).
 */
public class KeyValueMap {
    private final Hashtable table = new Hashtable();
    private final Vector keys = new Vector();

    public void put(String key, Object value) {
        if (this.table.put(key, value) == null) {
            this.keys.addElement(key);
        }
    }

    public Object get(String key) {
        return this.table.get(key);
    }

    public Object remove(String key) {
        this.keys.removeElement(key);
        return this.table.remove(key);
    }

    public Object[] values() {
        Object[] values = new Object[this.keys.size()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = this.table.get(this.keys.elementAt(i));
        }
        return values;
    }

    public void clear() {
        this.table.clear();
        this.keys.removeAllElements();
    }
}
