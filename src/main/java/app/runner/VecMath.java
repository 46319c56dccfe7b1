package app.runner;

import app.ui.VectorMath;

public class VecMath {
	/**
	 * A new 3-vector on every call.
	 */
	public static float[] vec(float x, float y, float z) {
		return VectorMath.vec3(x, y, z);
	}
}
