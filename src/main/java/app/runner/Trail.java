package app.runner;

/**
 * An obstacle, drawn at the origin of its segment. variant indexes the model's variants.
 */
public class Trail {
	public ModelData model;
	public int variant;
	public Segment segment;

	public Trail(ModelData model, int type, int variant, Segment segment, float offset) {
		this.model = model;
		this.variant = variant;
		this.segment = segment;
	}
}
