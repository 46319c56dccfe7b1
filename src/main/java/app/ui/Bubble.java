/*
 * A targetable pop-up box drawn around an actor's position. Each draw grows its scale and fades it
 * in. After startShake it fades out, and on the tenth shaking draw it posts the listener's type
 * with its width to the game screen and queues the listener on the display scroller. Its position
 * and size come from the actor.
 */
package app.ui;

import app.core.MainGame;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

public class Bubble implements Targetable {

	/**
	 * Opacity on a 0..255 scale. Animate raises it 15 per draw, so it goes from 0 to 255 in 17
	 * draws, and each shaking draw lowers it by 15. It feeds only the background tint.
	 */
	public int alpha;
	public Game actor;
	public NinePatchDrawable background;

	public PlacedBitmap label;

	public ServerTask listener;

	public int width;

	public float scaleX = 0;
	public float scaleY = 0;

	public boolean shaking = false;

	public int frames = 0;

	/**
	 * Label opacity multiplier, set through Targetable; select in Targeting sets it to 1.
	 */
	public float alphaFactor = 1;
	public Color tint = new Color(Color.WHITE);

	public Bubble(int width, String text, Game actor,
				  NinePatchDrawable background, ServerTask listener) {
		this.width = width;
		this.actor = actor;
		this.background = background;
		label = new PlacedBitmap(Assets.font, actor.width,text, Align.center,
				Align.center, 1.2f, 5, null, null);
		this.listener = listener;
	}

	@Override
	public float getWidth() {
		return actor.getRight() - actor.getLeft();
	}

	@Override
	public float getY() {
		return actor.getY();
	}

	@Override
	public float getHeight() {
		return actor.getTop() - actor.getBottom();
	}

	@Override
	public void setAlpha(float alphaFactor) {
		this.alphaFactor = alphaFactor;
	}

	@Override
	public void resetAlpha(boolean clear) {
		this.alphaFactor = 1;
	}

	@Override
	public float getX() {
		return actor.getX();
	}

	@Override
	public boolean isUnselectable() {
		return false;
	}

	public void draw(PolygonSpriteBatch batch) {
		animate();
		if(shaking) {
			frames++;
			alpha -= 15;
		}
		// By this point ten shaking draws have taken 150 off alpha. The counter then restarts, and
		// shaking stays set here.
		if(frames == 10) {
			frames = 0;
			fireEvent();
			Display.scroller.addTask(listener);
		}
		tint.a = alpha / 255f;
		// The box is centred on the actor and scaled about its centre; a negative scaleY mirrors
		// it vertically.
		background.tint(tint).draw(batch, actor.getX() - actor.width / 2,
				actor.getY() - actor.height/ 2,
				actor.width / 2,
				actor.height / 2,
				actor.width,
				actor.height,
				scaleX,
				scaleY,
				0);
		label.draw(batch, actor.getX(), actor.getY(), alphaFactor, 255, 255, 255, 255);
	}

	public final void fireEvent() {
		MainGame.instance.gameScreen.post(listener.type, width);
	}

	public void startShake() {
		shaking = true;
		scaleX = 1.2f;
		scaleY = -1.2f;
	}

	public final void animate() {
		if(scaleX < 1) {
			// lerp(0, .95, .09) is a fixed step of 0.0855, so scaleX grows from 0 to 1.026 in 12
			// draws and scaleY falls to -1.026. The 1.2 and -1.2 set by startShake lie outside
			// both tests, so they hold.
			scaleX += MathUtil.lerp(0, .95f, .09f);
		}
		if(scaleY > -1) {
			scaleY += MathUtil.lerp(0, -.95f, .09f);
		}
		if(alpha < 255 && !shaking) {
			alpha += 15;
		}
	}
}
