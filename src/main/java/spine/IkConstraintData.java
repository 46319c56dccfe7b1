package spine;

import com.badlogic.gdx.utils.Array;

/** The setup of an IkConstraint: which bones follow which target, by how much, and the offsets. */
public class IkConstraintData {
	public final String name;
	public final Array<BoneRef> bones = new Array();
	public BoneRef target;
	public float rotateMix, translateMix, stretchMix, bendMix;
	// Degrees
	public float rotationOffset, bendOffset;
	// A point in the target's local space that translated bones move toward
	public float targetX, targetY;
	public float lengthOffsetX, lengthOffsetY;

	public IkConstraintData (String name) {
		this.name = name;
	}
}
