/*
 * Holds one obstacle choice: its model, ids and a distance value.
 */
package app.runner;

public class ObstacleSpawn
{
	public ModelData model;
	
	public int variant;
	
	public int type;

	public float distance;
}
