package spine;

import com.badlogic.gdx.utils.Array;

/** Holds the bones that constraints are built on. */
public class Skeleton2 {
	public final Array<Bone> bones = new Array();

	/** @return null if no bone has the name. */
	public Bone findBone (String name) {
		for (Bone bone : bones)
			if (bone.name.equals(name)) return bone;
		return null;
	}
}
