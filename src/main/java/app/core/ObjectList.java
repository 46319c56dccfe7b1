/*
 * Holds untyped values in a public ArrayList and passes most calls straight to it. Callers may
 * also use items directly, and iterator wraps the list's own iterator in an IteratorCursor.
 */
package app.core;

import java.util.ArrayList;

public class ObjectList {
    public ArrayList items = new ArrayList();

    public ObjectList() {
    }

    public void add(Object value) {
        items.add(value);
    }

    public boolean contains(Object value) {
        return items.contains(value);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public IteratorCursor iterator() {
        return new IteratorCursor(items.iterator());
    }

    public void clear() {
        items.clear();
    }

    /**
     * Removes the first equal element. An Integer argument also lands here because the parameter
     * is Object; use removeAt for an index.
     */
    public void remove(Object value) {
        items.remove(value);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    public int size() {
        return items.size();
    }

    /**
     * Every element must be a String; otherwise System.arraycopy throws ArrayStoreException.
     */
    public Object[] toArray() {
        Object[] array = items.toArray();

        String[] stringArray = new String[array.length];
        System.arraycopy(array, 0, stringArray, 0, array.length);

        return stringArray;
    }

    public String toString() {
        return items.toString();
    }

    public ObjectList(int capacity) {
        items = new ArrayList(capacity);
    }

    /**
     * The field initializer has already created items, so add works here.
     */
    public ObjectList(Object[] items) {
        for(int i=0; i<items.length; i++) {
            add(items[i]);
        }
    }
}
