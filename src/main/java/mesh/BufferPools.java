/*
 * Groups reusable libGDX buffers for mesh work: lists of float and short arrays, scratch triangle,
 * flag and index buffers, and two Pools. When a pool is empty, obtain calls newObject, which
 * creates a new array with capacity 16.
 */
package mesh;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;

public class BufferPools {
    /**
     * Created unordered with capacity 16, so removing an element may move the last element into
     * its slot.
     */
    public final Array<FloatArray> floatArrays = new Array<>(false, 16);
    public final Array<ShortArray> shortArrays = new Array<>(false, 16);
    public final ShortArray triangles = new ShortArray();
    public final BooleanArray flags = new BooleanArray();
    public final ShortArray indexBuffer = new ShortArray();
    public final Pool<FloatArray> floatPool = new Pool<FloatArray>() {
        @Override
        public FloatArray newObject() {
            return new FloatArray(16);
        }
    };
    public final Pool<ShortArray> shortPool = new Pool<ShortArray>() {
        @Override
        public ShortArray newObject() {
            return new ShortArray(16);
        }
    };
}
