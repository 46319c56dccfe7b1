package app.ui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A sprite that an Animator plays: updated every 16 ms step and drawn every frame.
 */
public abstract class Entity {
	public Animator animator;

	public abstract void onAction(int eventType);

	public abstract void draw(PolygonSpriteBatch batch);

	public abstract void update();
}
