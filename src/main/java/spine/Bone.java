package spine;

import com.badlogic.gdx.math.Vector2;

/** A bone's world transform: the 2x2 matrix m00 m01 / m10 m11 and the position worldX, worldY. */
public class Bone {
	public String name;
	public float m00 = 1, m01, m10, m11 = 1;
	public float worldX, worldY;
	// Cleared when a constraint changes the world transform, so the local values are stale.
	public boolean appliedValid = true;

	public Bone (String name) {
		this.name = name;
	}

	/** Transforms a point from the bone's local space to world space, in place. */
	public Vector2 localToWorld (Vector2 local) {
		float x = local.x, y = local.y;
		local.x = x * m00 + y * m01 + worldX;
		local.y = x * m10 + y * m11 + worldY;
		return local;
	}
}
