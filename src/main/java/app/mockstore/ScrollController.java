/*
 * Holds the scroll settings for one card row or for the whole page. start records the start
 * position, the far limit and the end target, the axis and whether scrolling is bounded, and marks
 * the controller as animating; setDamping then adjusts smoothing. The class only stores these
 * values and moves nothing itself.
 */
package app.mockstore;

public class ScrollController
{
	public float velocity;
    public float maxY;
    public float x;
    public final float maxSpeed = 1.5f;
    public float targetY;
    public float friction = 100;
    public final float maxVelocity = 2000;
    public float speedScale = 1;
    public float step;
    public float startPosition;
    public boolean animating;
    public final float overscroll = 200;
    public final boolean loaded = true;
    public float damping = 0.5f;
    public boolean flinging = false;
    public boolean horizontal;
    public boolean bounded;

    public float getVelocity() {
        return velocity;
    }


    public ScrollController() {
        velocity = 0;
        // The step is one fifteenth of a second, about 0.067.
        step = 1f/15f;
    }

    public void start(float yLoc,float maxY,float targetY,boolean horizontal,boolean bounded) {

        setBounds(yLoc,maxY,targetY);
        this.horizontal = horizontal;
        this.velocity = this.x;
        this.bounded = bounded;

        animating = true;
        startPosition = this.getVelocity();

    }



    public void setDamping(float damping) {
        this.damping = damping;
    }


    public void setBounds(float x,float maxY,float targetY) {
        this.x = x;
        this.maxY = maxY;
        this.targetY = targetY;
    }

}
