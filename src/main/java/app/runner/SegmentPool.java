package app.runner;

/**
 * A ring of segments in the slots of segments, taken from the front and added at the back. get(0)
 * is the front.
 */
public class SegmentPool {
	public Segment[] segments;
	public int front;
	public int count;

	public SegmentPool(int capacity) {
		segments = new Segment[capacity];
	}

	public Segment get(int i) {
		return segments[(front + i) % segments.length];
	}

	public Segment first() {
		return get(0);
	}

	// null when empty
	public Segment last() {
		return count == 0 ? null : get(count - 1);
	}

	public Segment pollFirst() {
		Segment first = first();
		front = (front + 1) % segments.length;
		count--;
		return first;
	}

	public void add(Segment segment) {
		segments[(front + count++) % segments.length] = segment;
	}

	public void clear() {
		front = count = 0;
	}
}
