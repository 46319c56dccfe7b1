/*
 * Static selection state for directional targeting over a list of candidate targetables. Key
 * presses go to selectNearest, which picks the closest on-screen candidate in the pressed
 * direction. In auto mode they go to selectNearestPanning instead, which may start a camera pan
 * toward an off-screen candidate. Select recentres the display on its choice. Update must run
 * every frame: it steps a pan through centering, panning and finishing and then selects toward the
 * pan side. It also keeps the display on the target and advances the pulse that sizes the
 * selection corners.
 */
package app.ui;

import app.core.Bitmap;
import app.core.IteratorCursor;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;

public abstract class Targeting {

	/**
	 * Starts null, since static fields initialise in order and target is still unset here.
	 * selectNearestPanning stores its winner here, and update reads it while panning.
	 */
	public static Targetable nearest = Targeting.target;
	public static Targetable target;

	public static ObjectList savedCandidates = new ObjectList();
	/**
	 * Sine of angle, in -1..1; it scales the selection corners between 0.9 and 1.1 times the
	 * target's size.
	 */
	public static float pulse;
	public static float angle;

	/**
	 * Created lazily by the add, register and select methods; containsTarget, draw and
	 * restoreTargets assume it exists.
	 */
	public static ObjectList candidates;
	public static boolean disabled;

	public static boolean queued = false;

	//Auto-panning toward an off-screen target is in progress
	public static boolean active;

	//Program is in-midst of panning
	public static boolean centering, finishing;

	public static boolean panning;

	public static int cameraX;

	public static boolean autoMode = false;

	//-1 pans left, 1 pans right
	public static int panDirection = 0;

	//Automatically detect all hittables within this skeleton.
	public static void registerSkeleton(Skeleton skeleton, boolean focus) {
		if(candidates == null) {
			candidates = new ObjectList();
		}
        // A skeleton with no default skin adds nothing, though candidates has already been
        // created.
        if (skeleton.getData().getDefaultSkin() == null) {
			return;
		}

		//Load if not loaded
		if (Hittable.of(skeleton) == null) {
			Hittable.load(skeleton);
		}
		IteratorCursor it = Hittable.of(skeleton).iterator();

		while (it.hasNext()) {
			Hittable hittable = (Hittable)it.next();
			//Add targets to candidate list
			if (!candidates.contains(hittable)) {
				candidates.add(hittable);
			}
			//Select newly discovered target if flagged
			if(focus) {
				// Only the first selectable on-screen hittable is selected; clearing focus stops
				// later ones from replacing it.
				if(!hittable.isUnselectable() && isOnScreen(hittable)) {
					select(hittable);
					focus = false;
				}
			}
		}
	}

	public static void addTarget(Targetable t) {
		if(candidates == null) {
			candidates = new ObjectList();
		}
		// Has no duplicate check, unlike registerSkeleton, so the same target can be listed twice.
		candidates.add(t);
	}

	//Manually input a target to selection rotation
	public static void addTargetAndSelect(Targetable t, boolean focus) {
		if(candidates == null) {
			candidates = new ObjectList();
		}
		candidates.add(t);

		if(focus) {
			select(t);
		}
	}

	//Selection by relative dpad direction
	public static void selectNearest(int direction) {
		if(candidates == null) {
			candidates = new ObjectList();
		}
		float closest = Float.MAX_VALUE;
		// If nothing qualifies, end stays the current target and is selected again, which
		// recentres on it and restarts its pulse.
		Targetable end = target;

		//Repeat the search until a candidate is found, at most a few times.
		boolean foundCandidate = false;
		int loops = 0;

		// A pass that finds any candidate ends the loop. When none qualifies, the same search runs
		// six passes in all before giving up.
		while(!foundCandidate) {
			IteratorCursor it = candidates.iterator();
			Vec2 originPoint = new Vec2();
			Vec2 nextPoint = new Vec2();

			while(it.hasNext()) {
				Targetable t = (Targetable)it.next();

				if(isInDirection(t, target, direction) && isOnScreen(t)) {
					//Preparing points to calculate hypotenuse between origin and next point
					if(target != null) {
						originPoint.x = target.getX();
						originPoint.y = target.getY();
					} else {
						originPoint.x = Display.width / 2;
						originPoint.y = Display.height / 2;
					}

					nextPoint.x = t.getX();
					nextPoint.y = t.getY();
					float distance = MathUtil.distance(nextPoint, originPoint);
					if(distance < closest) {
						foundCandidate = true;
						end = t;
						closest = distance;
					}
				}
			}
			if(loops > 4) {
				break;
			}
			loops++;
		}

		select(end);
	}

	public static void selectNearestPanning(int direction) {
		if(candidates == null) {
			candidates = new ObjectList();
		}
		// Unlike selectNearest, off-screen candidates also qualify here. nearest is not cleared
		// first, so if none lies in the direction, the earlier winner (or null) is used below.
		float closest = Float.MAX_VALUE;

		IteratorCursor it = candidates.iterator();
		Vec2 originPoint = new Vec2();
		Vec2 nextPoint = new Vec2();

		while(it.hasNext()) {
			Targetable t = (Targetable)it.next();

			if(isInDirection(t, target, direction)) {
				//Preparing points to calculate hypotenuse between origin and next point
				if(target != null) {
					originPoint.x = target.getX();
					originPoint.y = target.getY();
				} else {
					originPoint.x = Display.width / 2;
					originPoint.y = Display.height / 2;
				}

				nextPoint.x = t.getX();
				nextPoint.y = t.getY();
				float distance = MathUtil.distance(nextPoint, originPoint);
				if(distance < closest) {
					nearest = t;
					closest = distance;
				}
			}
		}

		// While no pan is running, an off-screen winner starts a pan instead of being selected. The
		// pan side is taken from the current target, or from the screen centre when none is selected.
		if(nearest != null) {
			if(!isOnScreen(nearest) && !panning) {
				if((target != null ? target.getX() : Display.width / 2) > nearest.getX()) {
					panDirection = -1;
				} else {
					panDirection = 1;
				}
				startPanning();
			} else if(nearest != null) {
				select(nearest);
			}
		}
	}

	public static void deselect() {
		if(target != null) {
			target.resetAlpha(false);
			target = null;
		}
	}

	public static void disable() {
		disabled = true;
		select(null);
		target = null;
	}

	public static void drawSelection(PolygonSpriteBatch batch) {
		if(target != null) {
			// At pulse 1 the corners span 1.1 times the target's width and height; at pulse -1
			// they span 0.9 times.
			Bitmap.drawSelectionCorners(batch, target.getX(), target.getY(), target.getWidth() * (pulse * .1f + 1), target.getHeight() * (pulse * .1f + 1));
		}
	}

	public static void enable() {
		disabled = false;
	}

	/**
	 * t must be non-null, since target is read straight after select and select(null) leaves
	 * target null.
	 */
	public static void focusTarget(Targetable t) {
		select(t);

		Display.centerOn(target.getX(), target.getY());
	}

	/**
	 * Matches by value, not by reference: Vec2 candidates match by position and all others by
	 * toString.
	 */
	public static boolean containsTarget() {
        for (int i = 0; i < candidates.size(); i++) {
			if(candidates.get(i) instanceof Vec2) {
				if (target != null &&  target.getX() == ((Targetable)candidates.get(i)).getX() &&
						target.getY() == ((Targetable)candidates.get(i)).getY()) {
					return true;
				}
			} else if (target != null &&  target.toString().equals(((Targetable)candidates.get(i)).toString())) {
				return true;
			}
		}
		return false;
	}

	public static ObjectList getTargets() {
		return candidates;
	}

	/**
	 * Returns null while targeting is disabled or the display is paused, even if a target is kept.
	 */
	public static Targetable getSelected() {
		if(!isDisabled() && !Display.paused) {
			return target;
		}
		return null;
	}

	/**
	 * Angles are measured from b, or from the screen centre when b is null, with 90 straight up.
	 * The ranges overlap, so a candidate at 45 degrees counts as both up and right. Any direction
	 * code other than the four listed gives false.
	 */
	public static boolean isInDirection(Targetable a, Targetable b, int direction) {
		float originX = Display.width / 2;
		float originY = Display.height / 2;
		if(b != null) {
			originX = b.getX();
			originY = b.getY();
		}
		//Does not factor self
		if(originX == a.getX() && originY == a.getY()) {
			return false;
		}
		switch(direction) {
			case 114: //up
				float angle = MathUtil.normalizeAngle((float)MathUtil.angleTo(originX, originY, a.getX(), a.getY()));
				if(angle >= 37 && angle < 143) {
					return true;
				}
				break;
			case 117: //right
				angle = MathUtil.normalizeAngle((float)MathUtil.angleTo(originX, originY, a.getX(), a.getY()));
				if(angle < 53 || angle > 307) {
					return true;
				}
				break;
			case 116: //left
				angle = MathUtil.normalizeAngle((float)MathUtil.angleTo(originX, originY, a.getX(), a.getY()));
				if(angle >= 127 && angle < 233) {
					return true;
				}
				break;
			case 115: //down
				angle = MathUtil.normalizeAngle((float)MathUtil.angleTo(originX, originY, a.getX(), a.getY()));
				if(angle >= 217 && angle < 323) {
					return true;
				}
				break;
		}
		return false;
	}

	public static boolean isDisabled() {
		return disabled;
	}

	/**
	 * Needs a 10px margin around the screen, and returns false for any t whose isUnselectable is
	 * true, whatever its position. The screen is the world camera's view, which follows the target.
	 */
	public static boolean isOnScreen(Targetable t) {
		if(t.isUnselectable()) {
			return false;
		}
		// Subtracting the camera centre and adding half the screen turns a world position into a
		// screen position: with the camera at x 500 and width 800, a target at x 100 maps to 0,
		// which is inside the margin.
		float x = t.getX() - Display.viewState.worldCamera.position.x + Display.width / 2;
		float y = t.getY() - Display.viewState.worldCamera.position.y + Display.height / 2;

		if(x > -10 && x < Display.width + 10 && y > -10 && y < Display.height + 10) {
			return true;
		}
		return false;
	}

	public static void onDirectionKey(int direction) {

	}

	/**
	 * Only the four direction codes act; other codes, and any key while disabled or paused, do
	 * nothing.
	 */
	public static void onKeyPressed(int direction) {
		if(!isDisabled() && !Display.paused) {
			if (direction == 117 || direction == 116
					|| direction == 114 || direction == 115) {
				if (autoMode) {
					selectNearestPanning(direction);
				} else {
					selectNearest(direction);
				}
			}
		}
	}
	
	public static void draw(PolygonSpriteBatch batch) {
		if(!disabled && !Display.paused && target != null) {
			// When the target matches no candidate, the first candidate, if there is one, is
			// focused instead, and no corners are drawn this frame.
			if(containsTarget()) {
				drawSelection(batch);
			} else if(candidates.size() != 0) {
				focusTarget((Targetable)candidates.get(0));
			}
		}
	}

	public static void clearTargets() {
		if(candidates != null) {
			candidates.clear();
		}
	}

	/**
	 * Copies savedCandidates into candidates and leaves the saved list intact.
	 */
	public static void restoreTargets() {
		clearTargets();

		queued = false;

		//Restore targets
		{
			IteratorCursor it = savedCandidates.iterator();
			while (it.hasNext()) {
				candidates.add(it.next());
			}
		}
	}

	//Select a target object and display reticule around it
	public static void select(Targetable t) {
		// Deselecting first resets the previous target's alpha before the new target takes its
		// place.
		deselect();
		if(t != null) {
			target = t;
			t.resetAlpha(true);
			target.setAlpha(1.0f);
			angle = 0;
			Display.centerOn(target.getX(), target.getY());
		}
	}

	/**
	 * Starts the pan sequence that update steps through; panning stays false until update's
	 * centering step has run.
	 */
	public static void startPanning() {
		active = true;
		centering = true;
		panning = false;
		finishing = false;
	}

	public static void update() {
		if(!isDisabled() && !Display.paused) {
			if(active) {
				if(centering) {
					// Centering takes one whole update: it snaps the scroller to cameraX and
					// returns before any panning.
					Display.scroller.snapTo(cameraX, Display.height / 2);
					centering = false;
					panning = true;
					return;
				}

				if(panning && nearest != null) {
					// For a panDirection of 1 or -1, both branches add (width - x - 1.5 * height)
					// * 0.05 to cameraX. For example, width 800, x 900 and height 40 give -8 per
					// update.
					if(panDirection > 0) {
						cameraX += (Display.width - nearest.getX() - nearest.getHeight() / 2 - nearest.getHeight()) * .05f * panDirection;
					} else {
						cameraX -= (Display.width - nearest.getX() - nearest.getHeight() / 2 - nearest.getHeight()) * .05f * panDirection;
					}
					Display.scroller.scrollTo(cameraX, Display.height / 2);
				}
				// Panning ends once nearest, widened by half its height plus 10 on each side, lies
				// within 0..width. Clearing nearest and returning leaves finishing for the next
				// update.
				if(nearest != null && nearest.getX() + nearest.getHeight() / 2 + 10 < Display.width &&
						nearest.getX() - nearest.getHeight() / 2 - 10 > 0 && panning) {
					panning = false;
					finishing = true;
					nearest = null;
					return;
				}

				// Finishing runs the normal on-screen search toward the pan side, using code 116
				// for left and 117 for right.
				if(finishing) {
					finishing = false;
					active = false;
					if(panDirection < 0) {
						selectNearest(116);
					} else {
						selectNearest(117);
					}
				}
			}
			if(target != null) {
				Display.centerOn(target.getX(), target.getY());
				angle += 5;
				// Once past 360, the angle restarts at 1.
				if (angle > 360) {
					angle = 1;
				}
				pulse = MathUtil.sinRad(angle);
			}
		}
	}

}
