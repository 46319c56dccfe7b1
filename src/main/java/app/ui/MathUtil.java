/*
 * Static math and utility helpers: clamping, distances, degree-based angles, table sine and cosine
 * for multiples of 15 degrees, interpolation, integer percentages, running work on the main
 * thread, and growing arrays by copying old entries into a larger array. Targeting uses angleTo,
 * normalizeAngle and distance to pick targets by direction, and uses sinRad for its pulse.
 */
package app.ui;

import app.core.MainGame;
import app.core.SpriteRegion;
import app.debug.DebugLog;
import com.badlogic.gdx.Gdx;

public abstract class MathUtil {

	/**
	 * Arguments come in the order lower bound, upper bound, value.
	 */
	public static float clamp(float bottom, float top, float x) {
		if(x < bottom) {
			return bottom;
		} else if(x > top) {
			return top;
		}
		return x;
	}

	/**
	 * Returns the angle of the second point seen from the first, negated, so with y growing
	 * downward a point straight above gives 90. For example, from (0,0) to (0,-10), atan2(-10, 0)
	 * is -90, which negates to 90. Results lie in -180..180 until normalizeAngle is applied.
	 */
	public static double angleTo(float x1, float y1, float x2, float y2) {
		return -atan2Deg(x2 - x1, y2 - y1);
	}

	/**
	 * Truncates to int, so 44.9 looks up 44. Only exact multiples of 15 from 0 to 345 are in the
	 * table; every other value, including negatives and 360, logs and returns -99.
	 */
	public static float cosDeg(float degrees) {
		return cosTable((int)degrees);
	}

	public static float cosTable(int degrees) {
		switch (degrees) {
			case 0:
				return 1;
			case 15:
				return .9659258f;
			case 30:
				return .8660254f;
			case 45:
				return .70710677f;
			case 60:
				return .5f;
			case 75:
				return .25881904f;
			case 90:
				return 0;
			case 105:
				return -.25881904f;
			case 120:
				return -.5f;
			case 135:
				return -.70710677f;
			case 150:
				return -.8660254f;
			case 165:
				return -.9659258f;
			case 180:
				return -1;
			case 195:
				return -.9659258f;
			case 210:
				return -.8660254f;
			case 225:
				return -.70710677f;
			case 240:
				return -.5f;
			case 255:
				return -.25881904f;
			case 270:
				return 0;
			case 285:
				return .25881904f;
			case 300:
				return .5f;
			case 315:
				return .70710677f;
			case 330:
				return .8660254f;
			case 345:
				return .9659258f;
			default:
				DebugLog.info("NOT A VALID ANGLE!!!!!!  " + degrees);
				return -99;
		}
	}

	//Calculate the distance between two coordinates
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static float distance(Vec2 a, Vec2 b) {
		return distance(a.x, a.y, b.x, b.y);
	}

	/**
	 * Parameters come as x then y and are passed to Math.atan2 in its y, x order.
	 */
	public static float atan2Deg(float x, float y) {
		return (float)Math.toDegrees(Math.atan2(y, x));
	}

	public static float sinDeg(float degrees) {
		return sinTable((int)degrees);
	}

	public static float sinTable(int degrees) {
		switch (degrees) {
			case 0:
				return 0;
			case 15:
				return .25881904f;
			case 30:
				return .5f;
			case 45:
				return .70710677f;
			case 60:
				return .8660254f;
			case 75:
				return .9659258f;
			case 90:
				return 1;
			case 105:
				return .9659258f;
			case 120:
				return .8660254f;
			case 135:
				return .70710677f;
			case 150:
				return .5f;
			case 165:
				return .25881904f;
			case 180:
				return 0;
			case 195:
				return -.25881904f;
			case 210:
				return -.5f;
			case 225:
				return -.70710677f;
			case 240:
				return -.8660254f;
			case 255:
				return -.9659258f;
			case 270:
				return -1;
			case 285:
				return -.9659258f;
			case 300:
				return -.8660254f;
			case 315:
				return -.70710677f;
			case 330:
				return -.5f;
			case 345:
				return -.25881904f;
			default:
				DebugLog.info("NOT A VALID ANGLE!!!!!!  " + degrees);
				return -99;
		}
	}

	/**
	 * Takes degrees despite the name and converts them to radians before calling Math.sin.
	 */
	public static float sinRad(float degrees) {
		return (float)Math.sin(Math.toRadians(degrees));
	}

	/**
	 * A t of 0 gives a and a t of 1 gives b; values outside 0..1 extrapolate.
	 */
	public static float lerp(float a, float b, float t) {
		return a + t * (b - a);
	}

	/**
	 * Truncates toward zero: 200 at 12.5 percent gives 25.
	 */
	public static int percentOfFloat(int num, float percent) {
		return (int)(num * percent / 100f);
	}

	/**
	 * Multiplies before dividing in int arithmetic, so 7 at 50 percent gives 350 / 100 = 3.
	 */
	public static int percentOfInt(int num, int percent) {
		return num * percent / 100;
	}

	/**
	 * Runs r immediately on the thread whose id matches MainGame.mainThreadId. On any other thread
	 * it goes to libGDX's postRunnable, which runs it on the render thread later, so the caller
	 * does not wait.
	 */
	public static void runOnMainThread(Runnable r) {
		if (Thread.currentThread().getId() == MainGame.mainThreadId) {
			r.run();
		} else {
			Gdx.app.postRunnable(r);
		}
	}

	/**
	 * added is the number of slots added, not the final size: 4 plus 3 gives 7. New slots are
	 * null.
	 */
	public static Object[] growObjects(Object[] array, int added) {
		Object[] grown = new Object[array.length + added];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}

	/**
	 * Copies row references, not row contents, so old rows are shared with the input; added rows
	 * are null.
	 */
	public static int[][] growIntRows(int[][] array, int added) {
		int[][] grown = new int[array.length + added][];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}

	public static SpriteRegion[][] growRows(SpriteRegion[][] array, int added) {
		SpriteRegion[][] grown = new SpriteRegion[array.length + added][];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}

	/**
	 * Maps any angle into 0..360, excluding 360. For example, 725 loses two turns to become 5, and
	 * -30 gains one turn to become 330. -360 gains two turns to reach 360, which the inner check
	 * turns into 0.
	 */
	public static float normalizeAngle(float angle) {
		if(angle >= 360) {
			angle -= 360 * (int)(angle / 360);
		}
		if(angle < 0) {
			angle +=  360 * (int)((-angle) / 360 + 1);
			if(angle == 360) {
				angle = 0;
			}
		}
		return angle;
	}

	/**
	 * Adds or subtracts 360 only once, so only inputs from -360 to 719 come back in 0..359.
	 */
	public static int normalizeAngleInt(int angle) {
		if(angle >= 360) {
			angle -= 360;
		}
		if(angle < 0) {
			angle +=  360;
		}
		return angle;
	}

}
