package app.runner;

/**
 * A decoration beside a segment, offsetX to its side. type indexes the model's variants.
 */
public class Prop {
	public ModelData model;
	public int type;
	public float offsetX;

	public Prop(ModelData model, int variant, int type, Segment segment, float offsetX, float angle) {
		this.model = model;
		this.type = type;
		this.offsetX = offsetX;
	}
}
