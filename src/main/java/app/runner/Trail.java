package app.runner;

/**
 * An obstacle, drawn at the origin of its segment. type indexes the model's variants.
 */
public class Trail {
	public ModelData model;
	public int type;
	public Segment segment;

	public Trail(ModelData model, int variant, int type, Segment segment, float offset) {
		this.model = model;
		this.type = type;
		this.segment = segment;
	}
}
