package app.runner;

/**
 * A decoration beside a segment, offsetX to its side. variant indexes the model's variants.
 */
public class Prop {
	public ModelData model;
	public int variant;
	public float offsetX;

	public Prop(ModelData model, int type, int variant, Segment segment, float offsetX, float angle) {
		this.model = model;
		this.variant = variant;
		this.offsetX = offsetX;
	}
}
