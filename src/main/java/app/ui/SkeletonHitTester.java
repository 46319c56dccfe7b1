/*
 * Hit-tests points against a Spine skeleton's bounding-box attachments and returns the name of the
 * attachment hit. Bounds are built at construction and refreshed only by updateBounds, so tests
 * reflect the pose at the last refresh.
 */
package app.ui;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.Attachment;

public class SkeletonHitTester {

	public Vec2 topLeft = new Vec2();
	public Vec2 topRight = new Vec2();
	public Vec2 bottomLeft = new Vec2();
	public Vec2 bottomRight = new Vec2();

	public Skeleton skeleton;
	public SkeletonBounds bounds = new SkeletonBounds();

	public SkeletonHitTester(Skeleton s) {
		skeleton = s;
		updateBounds();
	}

	public String hitAttachmentName(float x, float y) {
		// A cheap box test runs before the polygon test; an empty string means nothing was hit.
		if(bounds.aabbContainsPoint(x, y)) {
			Attachment a = bounds.containsPoint(x, y);
			if(a != null) {
				return a.getName();
			}
		}
		return "";
	}

	public void updateBounds() {
		bounds.update(skeleton, true);
	}
}
