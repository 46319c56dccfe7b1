/*
 * Keeps a ring of ten track segments moving toward the origin and hangs props, trails and
 * collectibles on them. The constructor builds the shared pool, the lists and the generator, then
 * calls reset, which loads the map and fills all ten slots through spawnSegment. Each update moves
 * the segments, recycles the front one into the tail slot once it nears the origin, and
 * repositions every collectible. updateHeading turns the heading after each placement, so the next
 * segment follows the new direction. Rendering walks the same pool and lists, and draws an extra
 * copy of trails and segments once flipped is set.
 */
package app.runner;

import app.core.RenderBatches;
import app.core.Transform;
import app.ui.MathUtil;
import com.badlogic.gdx.graphics.g3d.Renderable;

import java.util.Vector;

// Owns the fixed-size segment ring and the world-space decorations that ride on top of it:
// trails (obstacles), collectibles, and props, all keyed to segment transforms.

public final class SegmentManager {
    /**
     * Static, so every instance shares these lists and the pool; each constructor call replaces
     * them with new ones.
     */
    public static Vector trails;
    public static Vector coins;
    public static SegmentPool pool;
    public int heading;
    public boolean flipped = false;
    /**
     * Changed in place by updateHeading, so anything holding this array sees later turns.
     */
    public static float[] direction;  // world heading vector, e.g. (0,0,-1) for heading 0, (1,0,0) for heading 90
    public LevelBuilder generator;

    public SegmentManager() {
        // The pool, the lists and the generator must exist before reset, because reset clears them
        // and spawns through them.
        pool = new SegmentPool(10);
        trails = new Vector();
        coins = new Vector();
        generator = new LevelBuilder();
        reset();
    }

    /** Absolute world coordinate along whichever axis the segment is laid out on. */
    public float getExtent(Segment seg, float[] runDirection) {
        // The axis is picked from GameState.runDirection; the runDirection parameter is not read.
        float coord = (GameState.runDirection[2] != 0) ? TransformUtil.getZ(seg.transform)
                                                     : TransformUtil.getX(seg.transform);
        return Math.abs(coord);
    }

    /** First turn segment after the front one, or null. */
    public Segment findTurnSegment() {
        // Starts at index 1 so the front segment is never returned. Types 2, 3, 4, 10, 11 and 12
        // are the ones updateHeading turns on.
        for (int i = 1; i < 10; i++) {
            Segment seg = pool.get(i);
            int t = seg.type;
            if (t == 2   || t == 10  ||
                t == 3   || t == 11 ||
                t == 4   || t == 12) {
                return seg;
            }
        }
        return null;
    }

    /** Advances one segment onto the ring and spawns whatever decorations the map data calls for. */
    public void spawnSegment() {
        Segment prev = pool.last();
        // With no previous segment (right after a clear), the origin is the base, so the first
        // segment sits one step out along direction.
        float pz = (prev != null) ? TransformUtil.getZ(prev.transform) : 0;
        float px = (prev != null) ? TransformUtil.getX(prev.transform) : 0;

        // Place the new segment one length past the previous one along the heading.
        PlatformSpawn platSpawn = generator.nextPlatform();
        Transform transform = new Transform();
        Segment seg = new Segment(platSpawn.model, transform, platSpawn.variant, platSpawn.type);
        seg.bounded = platSpawn.bounded;
        // The step is the model's size[2] plus the gap along direction. Example: previous z -10,
        // size[2] 5, gap 0, direction (0,0,-1) gives z -15.
        TransformUtil.setPosition(seg.transform,
            px + ((seg.model.size[2] + platSpawn.gap) * direction[0]),
            0f,
            pz + ((seg.model.size[2] + platSpawn.gap) * direction[2]));
        TransformUtil.rotate(seg.transform, 0, -heading, 0);
        pool.add(seg);
        // Runs after placement and rotation, so a turn segment still lies along the old heading
        // and only the segment after it uses the new one.
        updateHeading(platSpawn);

        // Turns never carry a prop.
        boolean isTurnSegment = seg.type == 2  ||  seg.type == 3 ||
            seg.type == 4  ||  seg.type == 10 ||
            seg.type == 11  ||  seg.type == 12;

        if (! isTurnSegment) {
            DecorationSpawn propSpawn = generator.nextDecoration();
            if (propSpawn.type == -1) {
                seg.prop = null;
            } else {
                seg.prop = new Prop(propSpawn.model, propSpawn.type, propSpawn.variant, seg, propSpawn.lateralOffset, 0);
            }
        }

        // Trails spawn on every segment, turn or not.
        ObstacleSpawn trailSpawn = generator.nextObstacle();
        if (trailSpawn.type == -1) {
            seg.trail = null;
        } else {
            seg.trail = new Trail(trailSpawn.model, trailSpawn.type, trailSpawn.variant, seg, trailSpawn.distance);
            trails.addElement(seg.trail);
        }

        // Collectibles layered onto the segment via TrackObject.
        CoinSpawn collectSpawn = generator.nextCoin();
        if (collectSpawn.type == -1) {
            seg.coins = null;
        } else {
            seg.coins = new TrackObject[collectSpawn.count];
            for (int j = 0; j < seg.coins.length; j++) {
                seg.coins[j] = new TrackObject(collectSpawn.model, collectSpawn.type,
                    collectSpawn.variant, seg,
                    collectSpawn.startOffset + (collectSpawn.spacing * j),
                    collectSpawn.laneX,
                    TransformUtil.vectorOf(direction[0], direction[1], direction[2]));
                coins.addElement(seg.coins[j]);
            }
        }
    }

    public void reset() {
        // Direction and heading must be restored before the spawn loop, because spawnSegment reads
        // both.
        direction = TransformUtil.vectorOf(0, 0, -1);
        heading = 0;
        flipped = false;
        pool.clear();
        trails.removeAllElements();
        coins.removeAllElements();
        // Map data is loaded before any spawn, since every next* call on the generator reads it.
        generator.loadMap();
        // Ten matches the pool size and every loop bound in this class.
        for (int i = 0; i < 10; i++) {
            spawnSegment();
        }
    }

    /** Props, collectibles and trails; trails are mirrored as well when flipped. */
    public void render(RenderBatches batches) {
        // Only segments whose prop is set draw one. The prop is shifted along the segment's local
        // x by offsetX.
        for (int i = 9; i >= 0; i--) {
            Segment seg = pool.segments[i];
            if (seg.prop != null) {
                Transform trans = new Transform(seg.transform);
                trans.translate(seg.prop.offsetX, 0, 0);
                Renderable rend = new Renderable();
                rend.worldTransform.set(trans.getMatrix());
                rend.meshPart.set(seg.prop.model.variants[seg.prop.variant].part);
                rend.material = seg.prop.model.material;
                batches.modelBatch.render(rend);
            }
        }
        // Draws each collectible in the shared list from its own transform, which update rebuilds
        // each frame.
        for (int j = coins.size() - 1; j >= 0; j--) {
            TrackObject coin = (TrackObject) coins.elementAt(j);
            Renderable rend = new Renderable();
            rend.worldTransform.set(coin.transform.getMatrix());
            rend.meshPart.set(coin.model.variants[coin.variant].part);
            rend.material = coin.model.material;
            batches.modelBatch.render(rend);
        }
        for (int k = trails.size() - 1; k >= 0; k--) {
            Trail t = (Trail) trails.elementAt(k);
            Renderable rend = new Renderable();
            rend.worldTransform.set(t.segment.transform.getMatrix());
            rend.meshPart.set(t.model.variants[t.variant].part);
            rend.material = t.model.material;
            batches.modelBatch.render(rend);
            // flipped is set by a type 4 or 12 turn and cleared only by reset. The copy's position
            // is each absolute coordinate times -2 times direction. Example: direction (0,0,-1), z
            // -12, x 0 gives (0, 0, 24).
            if (flipped) {
                Transform trans = new Transform(t.segment.transform);
                TransformUtil.setPosition(trans,
                    (Math.abs(TransformUtil.getX(trans)) * -2 * direction[0]), 0,
                    (Math.abs(TransformUtil.getZ(trans)) * -2 * direction[2]));
                Renderable mirrored = new Renderable();
                mirrored.worldTransform.set(trans.getMatrix());
                mirrored.meshPart.set(t.model.variants[t.variant].part);
                mirrored.material = t.model.material;
                batches.modelBatch.render(mirrored);
            }
        }
    }

    public void renderSegments(RenderBatches batches) {
        for (int i = 0; i < 10; i++) {
            Segment cur = pool.segments[i];
            // A variant of -1 skips both the normal draw and the flipped copy.
            if (cur.variant != -1) {
                Renderable rend = new Renderable();
                rend.worldTransform.set(cur.transform.getMatrix());
                rend.meshPart.set(cur.model.variants[cur.variant].part);
                rend.material = cur.model.material;
                batches.modelBatch.render(rend);
                if (flipped) {
                    Transform trans = new Transform(cur.transform);
                    TransformUtil.setPosition(trans,
                        (Math.abs(TransformUtil.getX(trans)) * -2 * direction[0]), 0,
                        (Math.abs(TransformUtil.getZ(trans)) * -2 * direction[2]));
                    Renderable mirrored = new Renderable();
                    mirrored.worldTransform.set(trans.getMatrix());
                    mirrored.meshPart.set(cur.model.variants[cur.variant].part);
                    mirrored.material = cur.model.material;
                    batches.modelBatch.render(mirrored);
                }
            }
        }
    }

    /**
     * Applies the same offset call to each of the ten segment transforms.
     */
    public void shift(float[] offset) {
        for (int i = 0; i < 10; i++) {
            TransformUtil.setPosition(pool.segments[i].transform, offset[0], offset[1], offset[2]);
        }
    }

    public void recycleSegment() {
        // The platform is drawn and the tail is read before pollFirst, so the step starts from the
        // current last segment.
        PlatformSpawn platSpawn = generator.nextPlatform();
        Segment prev = pool.last();
        float pz = TransformUtil.getZ(prev.transform);
        float px = TransformUtil.getX(prev.transform);
        // The front segment is reused as the new tail instead of allocating one.
        Segment next = pool.pollFirst();

        // Drop the recycled slot's stale decorations; fresh ones are spawned below.
        trails.removeElement(next.trail);
        // Cleared here because turn segments skip the prop branch below and would otherwise keep
        // the old prop.
        next.prop = null;
        if (next.coins != null) {
            for (int i = 0; i < next.coins.length; i++) coins.removeElement(next.coins[i]);
        }

        // Clears the old position and rotation so the rotate below does not stack on the previous
        // one.
        next.transform.identity();
        next.model = platSpawn.model;
        next.variant = platSpawn.variant;
        next.type = platSpawn.type;
        // The reused slot starts as not turned.
        next.turned = false;
        next.bounded = platSpawn.bounded;
        TransformUtil.setPosition(next.transform,
            px + ((next.model.size[2] + platSpawn.gap) * direction[0]),
            0f,
            pz + ((next.model.size[2] + platSpawn.gap) * direction[2]));
        TransformUtil.rotate(next.transform, 0, -heading, 0);
        pool.add(next);
        updateHeading(platSpawn);

        boolean isTurnSegment = next.type == 2  ||  next.type == 3     ||
                                     next.type == 4  ||  next.type == 10     ||
                                     next.type == 11  ||  next.type == 12;

        if (! isTurnSegment) {
            DecorationSpawn propSpawn = generator.nextDecoration();
            if (propSpawn.type == -1) {
                next.prop = null;
            } else {
                next.prop = new Prop(propSpawn.model, propSpawn.type, propSpawn.variant, next, propSpawn.lateralOffset, 0);
            }
        }

        // Trails spawn on every segment, turn or not.
        ObstacleSpawn trailSpawn = generator.nextObstacle();
        if (trailSpawn.type == -1) {
            next.trail = null;
        } else {
            next.trail = new Trail(trailSpawn.model, trailSpawn.type, trailSpawn.variant, next, trailSpawn.distance);
            trails.addElement(next.trail);
        }

        // Collectibles layered onto the segment via TrackObject.
        CoinSpawn collectSpawn = generator.nextCoin();
        if (collectSpawn.type == -1) {
            next.coins = null;
        } else {
            next.coins = new TrackObject[collectSpawn.count];
            for (int j = 0; j < next.coins.length; j++) {
                next.coins[j] = new TrackObject(collectSpawn.model, collectSpawn.type,
                    collectSpawn.variant, next,
                    collectSpawn.startOffset + (collectSpawn.spacing * j),
                    collectSpawn.laneX,
                    TransformUtil.vectorOf(direction[0], direction[1], direction[2]));
                coins.addElement(next.coins[j]);
            }
        }
    }

    public void update() {
        // Nothing moves while stopped.
        if (GameState.stopped == true) {
            return;
        }

        for (int i = 0; i < 10; i++) {
            Segment cur = pool.get(i);
            // Moves each segment by speed against runDirection.
            TransformUtil.setPosition(cur.transform,
                - (GameState.speed * GameState.runDirection[0]), 0,
                - (GameState.speed * GameState.runDirection[2]));
        }

        // Z axis movement
        if (GameState.runDirection[2] != 0) {
            float z = TransformUtil.getZ(pool.first().transform);
            // The front segment is recycled once it is within 0.1 of the origin on the running
            // side. Example: running toward negative z, front z -0.05 recycles, -0.5 does not. At
            // most one segment is recycled per update.
            if ((GameState.runDirection[2] < 0  &&  z > - 0.1f)  ||
                  (GameState.runDirection[2] > 0  &&  z < 0.1f)) {
                recycleSegment();
            }
        }

        // X axis movement
        else if (GameState.runDirection[0] != 0) {
            float x = TransformUtil.getX(pool.first().transform);
            if ((GameState.runDirection[0] < 0  &&  x > - 0.1f) ||
                  (GameState.runDirection[0] > 0  &&  x <  0.1f)) {
                   recycleSegment();
               }
        }

        for (int i = coins.size() - 1; i >= 0; i--) {
            TrackObject coin = (TrackObject) coins.elementAt(i);

            Transform transform = coin.transform;
            // Rebuilt from identity every update, so the offsets below are never summed across
            // frames.
            transform.identity();
            if (coin.collected == true) {
                // Once collected, the item drifts sideways and rises. With direction (0,0,-1) and
                // laneX 1.5, the offset is (1.5, height, -3.4). laneX drops by 0.1 and height
                // rises by 0.2 each update.
                TransformUtil.setPosition(transform, ((coin.direction[0]  *  3.4f)  +
                                                                                        (- coin.direction[2]  *  coin.laneX)),
                                                                                        coin.height,
                                                                                        ((coin.direction[2]  *   3.4f)  +
                                                                                       (  coin.direction[0]  *  coin.laneX)));
                coin.laneX -= 0.1f;
                coin.height += 0.2f;
            }
            else {
                // Only uncollected items follow their segment. Collected ones are placed from
                // identity, so segment movement no longer carries them.
                transform.set(coin.segment.transform);
                // The offset is runOffset along direction plus laneX across it. With direction
                // (0,0,-1), runOffset 2 and laneX 1.5, the offset is (1.5, 0, -2) from the
                // item's base transform.
                TransformUtil.setPosition(transform, ((coin.direction[0]  *  coin.runOffset)  +
                                                                           (- coin.direction[2]  *  coin.laneX)),
                                                                           0,
                                                                           ((coin.direction[2]  *  coin.runOffset)  +
                                                                           (  coin.direction[0]  *  coin.laneX)));
            }
            TransformUtil.rotate(transform, 0, coin.angle, 0);
            // The spin angle grows by 15 each update and is applied after positioning, collected
            // or not.
            coin.angle += 15;
        }
    }

    /** Turns the running heading for turn platforms and updates the direction vector to match. */
    public void updateHeading(PlatformSpawn platSpawn) {
        // Types 3 and 11 add 90 and types 2 and 10 subtract 90. Types 4 and 12 add 90 and also set
        // flipped, which stays set until reset. Any other type leaves the heading as it was.
        switch (platSpawn.type) {
            case 3 :  case 11 :
                heading += 90;
                break;
            case 2 :  case 10 :
                heading -= 90;
                break;
            case 4 :  case 12 :
                heading += 90;
                flipped = true;
        }
        heading = MathUtil.normalizeAngleInt(heading);
        // Only 0, 90, 180 and 270 rewrite direction, and any other normalized value leaves it
        // unchanged. Example: heading 0 with type 3 becomes 90, so direction becomes (1,0,0).
        switch (heading) {
            case 0 :      direction[0] = 0;    direction[2] = -1;    break;
            case 90 :     direction[0] = 1;    direction[2] = 0;      break;
            case 180 :   direction[0] = 0;    direction[2] = 1;      break;
            case 270 :   direction[0] = -1;   direction[2] = 0;      break;
        }
    }
}
