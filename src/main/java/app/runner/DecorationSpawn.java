/*
 * Holds one decoration choice that nextDecoration refills and returns.
 */
package app.runner;

public class DecorationSpawn
{
	public ModelData model;
	
	public int variant;
	
	public int type;

	public float lateralOffset;

	public float scale;
}
