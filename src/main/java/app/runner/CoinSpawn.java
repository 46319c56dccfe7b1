package app.runner;

/**
 * Single reused result of nextCoin; type -1 means no coins.
 */
public class CoinSpawn
{
	public ModelData model;
	
	public int type;

	public int variant;
	
	public float laneX;
	
	public int count;
	
	public float pickupRadius;
	
	public float yOffset;

	// Along the run from the segment's origin, its far end: the first coin's place, and the step
	public float startOffset = -2.25f, spacing = 0.9f;
}
