package app.runner;

/**
 * Single reused result of nextPlatform; type 0 leaves bounded as before.
 */
public class PlatformSpawn
{
	public ModelData model;

	public int type;

	public float heightOffset;

	public int variant;

	public boolean bounded = false;

	// Space left before the segment, along the run
	public float gap;
}
