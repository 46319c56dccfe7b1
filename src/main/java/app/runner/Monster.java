/*
 * Moves a sprite whose animation row doubles as its state: 0 run, 1 jump, 2 slide. start shows it,
 * and each update either follows a jump arc under gravity or, once airTime runs out, sinks it
 * until it leaves the screen and turns inactive. jump, slide and endSlide change the row from a
 * new thread after a pause, while update and draw read it each frame. Drawing follows the player's
 * x, not its own.
 */
package app.runner;

import app.core.PlatformService;
import app.core.Bitmap;
import app.core.SpriteRegion;
import app.ui.Animator;
import app.ui.Entity;
import app.ui.MathUtil;
import app.ui.Display;
import app.ui.Point;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Monster extends Entity
{
	public Point position;
	public Point velocity;
	
	public final int stateRun = 0;
	public final int stateJump = 1;
	public final int stateSlide = 2;
	public boolean active;
	/**
	 * Motion constants scale with display height, e.g. height 1000 gives jump velocity -80 and a
	 * sink of 2.5 per update; negative y moves up.
	 */
	public final float gravity = MathUtil.percentOfFloat(Display.height, 0.6f);
	public final float startY = MathUtil.percentOfInt(Display.height, 85);
	public float groundY = startY;
	public final float jumpVelocity = -(Display.height * 8) / 100;
	/**
	 * Set to 200 by start and lowered once per active update, so sinking begins on the 201st
	 * update after start unless a jump is under way.
	 */
	public int airTime;
	public final float slideSpeed = Display.height / 400f;
	
	public boolean loadFailed = false;
	
	public Monster()
	{
		animator = new Animator(this);
		try
		{
			animator.addSequence(SpriteRegion.load("/monster/run"), 325);
			animator.addSequence(SpriteRegion.load("/monster/jump"), 600);
			animator.addSequence(SpriteRegion.load("/monster/slide"), 200);
		}
		catch (Throwable e)
		{
			// On failure the sprite is never drawn and never changes state, but start still
			// activates it and update still lets it sink.
			loadFailed = true;
		}
		
		position = new Point(0, 0);
		velocity = new Point(0, 0);
		
		reset();
	}
	
	@Override
	public void onAction(int eventType)
	{
	}
	
	
	@Override
	public void draw(PolygonSpriteBatch batch)
	{
		if(loadFailed) return;
		if (!active)
		{
			return;
		}
		if (Engine.current.state.paused)
		{
			return;
		}
		Bitmap.drawPlaced(batch,animator.frames[animator.row][animator.col],(int) Engine.current.state.player.x -animator.width() / 2, (int)position.y - animator.height() / 2);
	}
	
	@Override
	public void update()
	{
		if (!active)
		{
			return;
		}
		airTime--;
		
		if (animator.row == stateJump)
		{
			position.y += velocity.y;
			velocity.y += gravity;
			// Landing clamps y to groundY, which jump set to the height the jump began from.
			if (position.y >= groundY)
			{
				animator.setState(stateRun, false,-1);
				position.y = groundY;	
			}
		}
		else if(airTime<0)
		{
			position.y += slideSpeed;
			if(loadFailed)
			{
				if (position.y > Display.height){active = false;}
			}
			else
			{
				if(position.y > Display.height + animator.height() / 4) {active = false;}
			}
		}
		// Animator exceptions are ignored so position keeps updating.
		try{
		animator.update();
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Rewinds the animator to run and puts the sprite at groundY; active is left as it is.
	 */
	public void reset()
	{
		animator.col = 0;
		animator.row = 0;
		position.x = Display.width / 2;
		position.y = groundY;
		airTime = 0;
	}
	
	public void jump() 
	{
		if(loadFailed) return;
		if (animator.row != stateRun) return;
		// The state is set after a pause of 350 on another thread, so the row check above sees the
		// state at call time, not at take-off.
		new Thread(new Runnable(){

				@Override
				public void run()
				{
					PlatformService.sleep(350);
					velocity.y = jumpVelocity;
					groundY = position.y;
					animator.setState(stateJump,false,1);
				}
			}).start(); 
	}
	
	public void start()
	{
		if(!Engine.current.muted) Sounds.play(Sfx.monster);
		position.y = startY;
		active = true;
		airTime = 200;
		if(loadFailed) return;
		animator.setState(stateRun,false,-1);
	}
	
	public void slide()
	{
		if(loadFailed) return;
		if (animator.row != stateRun) return;
		new Thread(new Runnable(){

				@Override
				public void run()
				{
					PlatformService.sleep(200);
					animator.setState(stateSlide,false,-1);
				}
			}).start(); 
	}
	
	public void endSlide()
	{
		if(loadFailed) return;
		if(animator.row != stateSlide) return;
		new Thread(new Runnable(){

				@Override
				public void run()
				{
					PlatformService.sleep(200);
					animator.setState(stateRun,false,-1);
				}
			}).start(); 
	}
}
