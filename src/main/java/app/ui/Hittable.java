package app.ui;

import app.core.ObjectList;
import app.core.ObjectMap;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * A hit region of a skeleton as a target: a slot's bounding-box attachment, the same boxes that
 * SkeletonHitTester tests. Its place and size are the box's bounds in the skeleton's current world
 * pose, so they follow the animation.
 */
public class Hittable implements Targetable {

	// Each skeleton's regions, built once by load
	public static ObjectMap regions = new ObjectMap();

	public Slot slot;
	public BoundingBoxAttachment box;
	public float[] vertices;
	public float minX, minY, maxX, maxY;

	public Hittable(Slot slot, BoundingBoxAttachment box) {
		this.slot = slot;
		this.box = box;
		vertices = new float[box.getWorldVerticesLength()];
	}

	/**
	 * Null until load has run for this skeleton.
	 */
	public static ObjectList of(Skeleton s) {
		return (ObjectList)regions.get(s);
	}

	/**
	 * Takes the slots whose current attachment is a bounding box.
	 */
	public static void load(Skeleton s) {
		ObjectList list = new ObjectList();
		Array<Slot> slots = s.getSlots();
		for(int i = 0; i < slots.size; i++) {
			if(slots.get(i).getAttachment() instanceof BoundingBoxAttachment) {
				list.add(new Hittable(slots.get(i), (BoundingBoxAttachment)slots.get(i).getAttachment()));
			}
		}
		regions.put(s, list);
	}

	public void updateBounds() {
		box.computeWorldVertices(slot, 0, vertices.length, vertices, 0, 2);
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = -Float.MAX_VALUE;
		for(int i = 0; i < vertices.length; i += 2) {
			minX = Math.min(minX, vertices[i]);
			maxX = Math.max(maxX, vertices[i]);
			minY = Math.min(minY, vertices[i + 1]);
			maxY = Math.max(maxY, vertices[i + 1]);
		}
	}

	@Override
	public float getX() {
		updateBounds();
		return (minX + maxX) / 2;
	}

	@Override
	public float getY() {
		updateBounds();
		return (minY + maxY) / 2;
	}

	@Override
	public float getWidth() {
		updateBounds();
		return maxX - minX;
	}

	@Override
	public float getHeight() {
		updateBounds();
		return maxY - minY;
	}
}
