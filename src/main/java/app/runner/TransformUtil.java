package app.runner;

import app.core.Transform;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;

/**
 * World-space helpers on a Transform. An instance is itself a Transform (a coin keeps its drawn
 * transform in one).
 */
public class TransformUtil extends Transform {

	public static float getX(Transform transform) {
		return transform.matrix.val[Matrix4.M03];
	}

	public static float getZ(Transform transform) {
		return transform.matrix.val[Matrix4.M23];
	}

	/**
	 * Adds (x, y, z) to the position in world space, whatever the rotation: called on a fresh
	 * transform it places it, called every update it moves it.
	 */
	public static void setPosition(Transform transform, float x, float y, float z) {
		transform.matrix.trn(x, y, z);
	}

	// Reused: coins turn every step, on the game's thread only
	private static final Quaternion ROTATION = new Quaternion();

	/**
	 * Euler angles in degrees: yaw about y, pitch about x, roll about z, about the transform's
	 * own origin.
	 */
	public static void rotate(Transform transform, float degX, float degY, float degZ) {
		transform.matrix.rotate(ROTATION.setEulerAngles(degY, degX, degZ));
	}

	public static float[] vectorOf(float x, float y, float z) {
		return VecMath.vec(x, y, z);
	}
}
