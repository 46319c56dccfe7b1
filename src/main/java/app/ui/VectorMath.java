/*
 * A shared scratch buffer of sixteen floats, plus a builder for three-float arrays.
 */
package app.ui;

public abstract class VectorMath {
	
	public static float[] tmp = new float[16];

	public static float[] vec3(float x, float y, float z) {
		return new float[] {x, y, z};
	}

}
