/*
 * Wraps a libGDX Matrix4 and converts between its column-major storage and row-major float arrays:
 * getValues writes the transpose, and set(float[]) transposes its input before storing it. rotate
 * and translate post-multiply the current matrix. getMatrix returns the live matrix, not a copy.
 */
package app.core;

import com.badlogic.gdx.math.Matrix4;

public class Transform
{
	public Matrix4 matrix;

	public Transform()
	{
		matrix = new Matrix4();
	}

	public Transform(Transform transform)
	{
		if (transform == null)
			throw new NullPointerException("Transform is null");
		matrix = new Matrix4(transform.matrix);
	}

	public void getValues(float [] values)
	{
		// Transposes a copy so the stored matrix stays unchanged; values needs at least 16 slots.
		Matrix4 tmp = new Matrix4(matrix);

		float[] b = tmp.tra().getValues();
		System.arraycopy(b, 0, values, 0, b.length);
	}

	public Matrix4 getMatrix()
	{
		return this.matrix;
	}

	public void rotate(final float angle, final float x, final float y, final float z)
	{
		// Matrix4 takes the axis first and the angle, in degrees, last.
		matrix.rotate(x,y,z,angle);
	}

	public void translate(final float x, final float y, final float z)
	{
		matrix.translate(x, y, z);
	}

	public void set(final Transform transform)
	{
		matrix.set(transform.matrix);
	}

	public void set(final float [] matrix4)
	{
		if (matrix4 == null)
			throw new NullPointerException();

		if (matrix4.length < 16)
			throw new IllegalArgumentException();
		// Only the first 16 values are read.
		Matrix4 tmp = new Matrix4(matrix4);
		tmp.tra();
		matrix.set(tmp);
	}

	public void identity()
	{
		matrix.idt();
	}

	@Override
	public String toString()
	{
		return matrix.toString();
	}
}
