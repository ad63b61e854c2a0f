/*
 * Keeps objects in insertion order in a Vector, and every method hands its work straight to that
 * Vector.
 */
package unnamed;

import java.util.Vector;

/**
 * A growable list of objects (a Vector underneath).
 */
public class ObjectList {
    private final Vector items;

    public ObjectList() {
        items = new Vector();
    }

    public ObjectList(int capacity) {
        items = new Vector(capacity);
    }

    public void add(Object o) {
        items.addElement(o);
    }

    public Object get(int index) {
        return items.elementAt(index);
    }

    public int size() {
        return items.size();
    }

    /**
     * Removes only the first element equal to o by equals, and returns false when there is none.
     */
    public boolean remove(Object o) {
        return items.removeElement(o);
    }

    public void removeAt(int index) {
        items.removeElementAt(index);
    }

    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    public void clear() {
        items.removeAllElements();
    }

    public Object[] toArray() {
        // Sized to the current count, so copyInto fills it exactly.
        Object[] a = new Object[items.size()];
        items.copyInto(a);
        return a;
    }

    /**
     * a must hold at least size() elements, or Vector.copyInto throws.
     */
    public void copyInto(Object[] a) {
        items.copyInto(a);
    }
}
