/*
 * Bundles one BufferPools with float and short arrays for vertices, positions, texture
 * coordinates, indices and extra floats; positions, texture coordinates and indices start at
 * capacity 128.
 */
package mesh;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

public class MeshBuffers {
    public final BufferPools pools = new BufferPools();
    public final FloatArray vertices = new FloatArray();
    public final FloatArray positions = new FloatArray(128);
    public final FloatArray texCoords = new FloatArray(128);
    public final ShortArray indices = new ShortArray(128);
    public final FloatArray extraFloats = new FloatArray();
}
