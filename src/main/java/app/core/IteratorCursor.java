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

    /**
     * Returns false at the end and leaves current unchanged. The advanced flag is never set here.
     */
    public boolean advance() {
        if (this.iterator.hasNext()) {
            this.current = this.iterator.next();
            return true;
        }
        return false;
    }

    /**
     * Peeks: advances once and remembers it in advanced, so calling it again before next() does not
     * skip an element.
     */
    public boolean hasNext() {
        if (!this.advanced) {
            this.advanced = advance();
        }
        return this.advanced;
    }

    public Object next() {
        hasNext();
        this.advanced = false;
        return this.current;
    }
}
