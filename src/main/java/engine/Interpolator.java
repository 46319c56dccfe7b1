package engine;

/**
 * An easing that runs over a duration in seconds.
 */
public class Interpolator
{
	public float duration;

	public Interpolator(float duration)
	{
		this.duration = duration;
	}
}
