/*
 * Holds untyped keys and values in a public HashMap. Most calls pass straight to it; keys and
 * values return new arrays, and keyIterator wraps the live key set.
 */
package app.core;

import java.util.HashMap;
import java.util.Iterator;

import app.ui.MathUtil;

public class ObjectMap {
    public boolean locked = false;
    public HashMap map;

    public void clear() {
        map.clear();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * The array is a snapshot in HashMap iteration order, so callers may change the map while
     * walking it.
     */
    public Object[] keys() {
        int index = 0;
        Iterator i = map.keySet().iterator();
        Object[] keys = new Object[map.size()];

        while(i.hasNext()) {
            keys[index] = i.next();
            index++;
        }

        return keys;
    }

    public Object[] values() {
        int index = 0;
        Iterator i = map.values().iterator();
        Object[] values = new Object[map.size()];

        while(i.hasNext()) {
            if(index >= values.length)
                values = MathUtil.growObjects(values, 1);
            values[index] = i.next();
            index++;
        }

        return values;
    }

    /**
     * Walks the live key set, so the map should not change while the cursor is in use.
     */
    public IteratorCursor keyIterator() {
        return new IteratorCursor(map.keySet().iterator());
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public String toString() {
        return map.toString();
    }

    public ObjectMap() {
        map = new HashMap();
    }

    public ObjectMap(int capacity) {
        map = new HashMap(capacity);
    }
}
