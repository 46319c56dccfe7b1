/*
 * Builds a Spine skeleton and animation state, either from an atlas and skeleton data that are
 * already loaded or from atlas and JSON files, and flips the skeleton vertically. Each update call
 * steps the state by a fixed 1/60 second scaled by timeScale, applies the pose to the skeleton and
 * refreshes the bounds. The state listener sends completions to onComplete, which replays
 * animationId until repeatCount plays have finished, and sends events to onEvent, an empty hook
 * for subclasses. All instances draw through one static renderer taken from MainGame.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineAnimation{

	/**
	 * Read from MainGame when the class loads and set again by every constructor, so draw uses
	 * MainGame's current renderer.
	 */
	public static SkeletonRenderer renderer=MainGame.instance.skeletonRenderer;
	public Skeleton skeleton;
	public AnimationState state;
	public AnimationStateData stateData;
	public TextureAtlas atlas;
	public boolean finished;
	public String assetName;
	public int playedCount;
	public int repeatCount;
	public SkeletonJson json;
	public int animationId;
	
	public float timeScale;
	
	public boolean paused=false;

	public SpineAnimation(AnimationHost animationHost,TextureAtlas atlas,SkeletonData data)
	{
		renderer=MainGame.instance.skeletonRenderer;
		this.atlas=atlas;
		skeleton = new Skeleton(data);
		// A negative Y scale flips the skeleton vertically.
		skeleton.setScaleY(-1);
		stateData = new AnimationStateData(skeleton.getData());
		state = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateAdapter() {
			public void start(AnimationState.TrackEntry entry) {
				
			}
			public void end(AnimationState.TrackEntry entry) {
				
			}
			public void complete(AnimationState.TrackEntry entry) {
				// Passes a loop count of track time divided by the animation's length, so 3.0
				// seconds into a 1.5-second animation gives 2.
				onComplete(entry.getTrackIndex(), (int) (entry.getTrackTime() / (entry.getAnimationEnd() - entry.getAnimationStart())));
			}
			public void event(AnimationState.TrackEntry entry, Event ev) {
				onEvent(entry.getTrackIndex(), ev);
			}
		});
		timeScale=1.0f;
	}

	/**
	 * Strips one leading and one trailing slash, then loads "<path>/<name>.atlas" and
	 * "<path>/<name>.json". A null name takes the path's last segment: "anim/hero" gives "hero",
	 * so files load from "anim/hero/hero.atlas".
	 */
	public SpineAnimation( String assetPath,String assetName,float scale,AnimationHost animationHost)
	{

		// Only one slash is removed from each end, so "/anim/hero/" becomes "anim/hero".
		if(assetPath.endsWith("/"))
			assetPath=assetPath.substring(0,assetPath.length()-1);
		if(assetPath.startsWith("/"))
			assetPath=assetPath.substring(1);


		if(assetName==null){
			if(assetPath.lastIndexOf("/")==-1){
				assetName=assetPath;
			}
			else
			assetName=assetPath.substring(assetPath.lastIndexOf("/")+1);
		}

		this.assetName=assetName;
		renderer=MainGame.instance.skeletonRenderer;
		atlas=Bitmap.loadAtlasWithRegions( assetPath+"/"+ this.assetName+".atlas");
		// The scale is set before the data is read so that it applies to the loaded skeleton.
		json=new SkeletonJson(atlas);
		json.setScale(scale);
		skeleton = new Skeleton(json.readSkeletonData(Gdx.files.internal(assetPath+"/"+ this.assetName+".json")));
		skeleton.setScaleY(-1);
		stateData = new AnimationStateData(skeleton.getData());
		state = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateAdapter() {
			public void start(AnimationState.TrackEntry entry) {
				
			}
			public void end(AnimationState.TrackEntry entry) {
				
			}
			public void complete(AnimationState.TrackEntry entry) {
				onComplete(entry.getTrackIndex(), (int) (entry.getTrackTime() / (entry.getAnimationEnd() - entry.getAnimationStart())));
			}
			public void event(AnimationState.TrackEntry entry, Event ev) {
				onEvent(entry.getTrackIndex(), ev);
			}
		});
		timeScale=1.0f;
	}

	/**
	 * A repeatCount of -1 makes every completion ignored. Otherwise each completion counts one
	 * play and restarts animation animationId on track 0 without looping, until the count reaches
	 * repeatCount and sets finished. With a repeatCount of 3, the first and second completions
	 * restart the animation and the third finishes it.
	 */
	public void onComplete(int trackId, int count)
	{
		if( repeatCount == -1)
		{
			return;
		}

		++ playedCount;
		if( playedCount < repeatCount)
		{
			state.setAnimation(0, skeleton.getData().getAnimations().get(animationId), false);
		} else if( playedCount == repeatCount)
		{
			finished = true;
		}
	}

	/**
	 * Empty hook for subclasses that react to animation events.
	 */
	public void onEvent( int trackId, Event ev)
	{

	}

	/**
	 * Returns true once after a run of repeats has finished and clears the flag, so later calls
	 * return false.
	 */
	public boolean update()
	{	
		skeleton.updateWorldTransform();
		
		// one frame at 60 fps
		state.update(timeScale*(1f / 60));
		state.apply(skeleton);
		bounds.update(skeleton, true);

		if(finished){
			finished = false;
			return true;
		}
	
		return false;
	}

	/**
	 * Refreshed from the skeleton on every update.
	 */
	public SkeletonBounds bounds=new SkeletonBounds();

	public static void draw(PolygonSpriteBatch spriteBatch,Skeleton skeleton)
	{
		renderer.draw(spriteBatch, skeleton);
	}

}
