package app.runner;

import app.core.Transform;

/**
 * One track tile: its platform model and type, what rides on it, and whether the player turned on
 * it. A variant of -1 is not drawn. Its origin is its far end along the run: the platform reaches
 * back from there, so the tile has been passed when its origin comes to the player.
 */
public class Segment {
	public ModelData model;
	public Transform transform;
	public int variant;
	public int type;
	public boolean bounded;
	public boolean turned;
	public Prop prop;
	public Trail trail;
	public TrackObject[] coins;

	public Segment(ModelData model, Transform transform, int variant, int type) {
		this.model = model;
		this.transform = transform;
		this.variant = variant;
		this.type = type;
	}
}
