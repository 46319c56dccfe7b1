package app.runner;

import app.runner.TransformUtil;

public class TrackObject
{
	public ModelData model;
	
	public int variant;
	public int type;
	public Segment kind;
	public float lanePosition;
	public int frame;
	public boolean collected;
	public float speed;
	public float elapsed;
	public float[] points;
	public TransformUtil timer;

	/**
	 * Starts uncollected at frame 0 with no elapsed time. The points array reference is stored as
	 * passed.
	 */
	public TrackObject(ModelData model, int variant, int type, Segment kind, float lanePosition, float speed, float[] points)
	{
		this.model = model;
		this.variant = variant;
		this.type = type;
		this.kind = kind;
		this.lanePosition = lanePosition;
		frame = 0;
		collected = false;
		this.speed = speed;
		elapsed = 0;
		this.points = points;
		timer = new TransformUtil();
	}

	/**
	 * Distance of lanePosition from 3, e.g. 1.5 gives 1.5 and 4 gives 1.
	 */
	public float getDistance() 
	{
		return Math.abs(lanePosition-3);
	}

}
