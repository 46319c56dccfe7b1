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
}
