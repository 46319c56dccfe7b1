/*
 * Pulls each constrained bone's world transform toward a target bone, working directly on the 2x2
 * world matrices and world position. apply runs rotation, translation, per-axis scale and then the
 * y-axis angle in that order, so each step sees the results of the earlier ones. The constructor
 * copies the mixes from the data and resolves the bones and target by name in the given skeleton.
 */
package spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/** Blends the rotation, position, stretch and bend of the constrained bones toward the target bone. */
public class IkConstraint implements Constraint {
	public final IkConstraintData data;
	public final Array<Bone> bones;
	public Bone target;
	/**
	 * Copied from the data and changeable per instance. A zero mix skips its step, and stretch and
	 * bend also skip negative values.
	 */
	public float rotateMix, translateMix, stretchMix, bendMix;
	/**
	 * Reused by every apply call to hold the target point in world space.
	 */
	public final Vector2 targetPoint = new Vector2();

	public IkConstraint (IkConstraintData data, Skeleton2 skeleton) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		if (skeleton == null) throw new IllegalArgumentException("skeleton cannot be null.");
		this.data = data;
		rotateMix = data.rotateMix;
		translateMix = data.translateMix;
		stretchMix = data.stretchMix;
		bendMix = data.bendMix;

		bones = new Array(data.bones.size);
		for (BoneRef boneRef : data.bones)
			bones.add(skeleton.findBone(boneRef.name));
		target = skeleton.findBone(data.target.name);
	}

	@Override
	public void apply () {
		float rotateMix = this.rotateMix;
		float translateMix = this.translateMix;
		float stretchMix = this.stretchMix;
		float bendMix = this.bendMix;
		Bone target = this.target;
		float targetM00 = target.m00, targetM01 = target.m01, targetM10 = target.m10, targetM11 = target.m11;
		// The sign of the target's determinant shows whether it is mirrored. The degree offsets
		// are converted to radians and negated when the target is mirrored.
		float degRadReflect = targetM00 * targetM11 - targetM01 * targetM10 > 0 ? MathUtils.degRad : -MathUtils.degRad;
		float rotationOffset = data.rotationOffset*degRadReflect;
		float bendOffset = data.bendOffset*degRadReflect;
		Array<Bone> bones = this.bones;
		for (int i = 0, n = bones.size; i < n; i++) {
			Bone bone = bones.get(i);
			boolean modified = false;

			if (rotateMix != 0) {
				float m00 = bone.m00, m01 = bone.m01, m10 = bone.m10, m11 = bone.m11;
				float angleTarget = MathUtils.atan2(targetM10, targetM00);
				float angleBone = MathUtils.atan2(m10, m00);
				// The difference is wrapped into [-PI, PI] so the bone turns the short way. For
				// example, a raw 270 degrees becomes -90 degrees before scaling by rotateMix.
				float angle = angleTarget - angleBone + rotationOffset;
				if (angle > MathUtils.PI)
					angle -= 2*MathUtils.PI;
				else if (angle < -MathUtils.PI)
					angle += 2*MathUtils.PI;
				angle *= rotateMix;
				float cos = MathUtils.cos(angle), sin = MathUtils.sin(angle);
				// Left-multiplies the bone matrix by the rotation, turning both axes by the same
				// angle.
				bone.m00 = cos*m00 - sin*m10;
				bone.m01 = cos*m01 - sin*m11;
				bone.m10 = sin*m00 + cos*m10;
				bone.m11 = sin*m01 + cos*m11;
				modified = true;
			}

			if (translateMix != 0) {
				Vector2 temp = this.targetPoint;
				// The target-local offset (targetX, targetY) is taken to world space, and the bone
				// moves that fraction of the way there. With translateMix 0.5, a bone at x 0 and a
				// point at x 10 ends at x 5.
				target.localToWorld(temp.set(data.targetX,data.targetY));
				bone.worldX += (temp.x - bone.worldX) * translateMix;
				bone.worldY += (temp.y - bone.worldY) * translateMix;
				modified = true;
			}

			if (stretchMix > 0) {
				float boneM00 = bone.m00, boneM10 = bone.m10;
				float boneLen = (float)Math.sqrt(boneM00 * boneM00 + boneM10 * boneM10);
				float targetLen = (float)Math.sqrt(targetM00 * targetM00 + targetM10 * targetM10);
				// The x axis length moves toward the target's x-axis length plus lengthOffsetX.
				// For example, bone length 2, target length 4, offset 0 and mix 0.5 give (2 +
				// 2*0.5)/2 = 1.5, so the new length is 3.
				float scale = boneLen > 1e-05f ? (boneLen + (targetLen - boneLen + data.lengthOffsetX) * stretchMix) / boneLen : boneLen;
				bone.m00 *= scale;
				bone.m10 *= scale;

				// The y axis is scaled the same way, using lengthOffsetY.
				boneM00 = bone.m01; boneM10 = bone.m11;
				boneLen = (float)Math.sqrt(boneM00 * boneM00 + boneM10 * boneM10);
				targetLen = (float)Math.sqrt(targetM01 * targetM01 + targetM11 * targetM11);
				scale = boneLen > 1e-05f ? (boneLen + (targetLen - boneLen + data.lengthOffsetY) * stretchMix) / boneLen : boneLen;
				bone.m01 *= scale;
				bone.m11 *= scale;
				modified = true;
			}

			// Turns the bone's y axis so its angle from the x axis moves toward the target's, plus
			// bendOffset, keeping the y axis length.
			if (bendMix > 0) {
				float boneM01 = bone.m01, boneM11 = bone.m11;
				float boneAngle = MathUtils.atan2(boneM11, boneM01);
				float targetAngle = MathUtils.atan2(targetM11, targetM01);
				targetAngle -= MathUtils.atan2(targetM10, targetM00);
				float offset = boneAngle - MathUtils.atan2(bone.m10, bone.m00);
				float angle = targetAngle - offset;
				if (angle > MathUtils.PI)
					angle -= 2*MathUtils.PI;
				else if (angle < -MathUtils.PI)
					angle += 2*MathUtils.PI;
				angle = boneAngle + (angle+bendOffset)*bendMix;
				float boneLen =  (float)Math.sqrt(boneM01 * boneM01 + boneM11 * boneM11);
				bone.m01 = MathUtils.cos(angle) * boneLen;
				bone.m11 = MathUtils.sin(angle) * boneLen;
				modified = true;
			}

			// appliedValid is cleared only for bones this pass changed.
			if (modified) bone.appliedValid = false;
		}
	}

	@Override
	public String toString () {
		return data.name;
	}
}
