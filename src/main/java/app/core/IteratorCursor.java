/*
 * Wraps an Iterator so the element last read stays available through getCurrent after advance or
 * next steps it.
 */
package app.core;

import java.util.Iterator;

public class IteratorCursor {
    public Object current;
    public boolean advanced = false;
    public Iterator iterator;

    public IteratorCursor(Iterator<Object> iterator) {
        this.iterator = iterator;
    }

    public Object getCurrent() {
        return this.current;
    }

    public boolean advance() {
        if (this.iterator.hasNext()) {
            this.current = this.iterator.next();
            return true;
        }
        return false;
    }

    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    /**
     * Once the iterator is exhausted, current is left unchanged, so next returns the last element
     * again, or null if none was read.
     */
    public Object next() {
        advance();
        return this.current;
    }
}
