package app.runner;

public class TrackObject
{
	public ModelData model;
	
	public int type;
	public int variant;
	public Segment segment;
	public float runOffset;
	public int angle;
	public boolean collected;
	public float laneX;
	public float height;
	public float[] direction;
	public TransformUtil transform;

	/**
	 * Starts uncollected at angle 0 and height 0. The direction array reference is stored as
	 * passed.
	 */
	public TrackObject(ModelData model, int type, int variant, Segment segment, float runOffset, float laneX, float[] direction)
	{
		this.model = model;
		this.type = type;
		this.variant = variant;
		this.segment = segment;
		this.runOffset = runOffset;
		angle = 0;
		collected = false;
		this.laneX = laneX;
		height = 0;
		this.direction = direction;
		transform = new TransformUtil();
	}

	/**
	 * Distance of runOffset from 3, e.g. 1.5 gives 1.5 and 4 gives 1.
	 */
	public float getDistance() 
	{
		return Math.abs(runOffset-3);
	}

}
