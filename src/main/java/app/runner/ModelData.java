package app.runner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * A model read from "model.obj" in its directory. mesh is the OBJ's mesh, or the one lent by a
 * model built before; the drawn part is a copy of it, scaled, then moved by the placement offset.
 * material is the OBJ's own, and size the extent of the drawn part (size[2] along the run).
 */
public class ModelData {
	public Mesh mesh;
	public Material material;
	public Variant[] variants;
	public float[] size;

	// The second and last arguments are always null.
	public ModelData(String dir, Object unused, Mesh sharedMesh, float[] offset, float[] scale, Object unused2) {
		if (dir.startsWith("/"))
			dir = dir.substring(1);
		Model model = new ObjLoader().loadModel(Gdx.files.internal(dir + "model.obj"));
		mesh = sharedMesh != null ? sharedMesh : model.meshes.first();
		material = model.materials.first();
		Matrix4 placement = new Matrix4().scale(scale[0], scale[1], scale[2]);
		if (offset != null)
			placement.trn(offset[0], offset[1], offset[2]);
		Mesh placed = mesh.copy(true);
		placed.transform(placement);
		BoundingBox box = placed.calculateBoundingBox();
		size = VecMath.vec(box.getWidth(), box.getHeight(), box.getDepth());
		variants = new Variant[] {new Variant(new MeshPart(dir, placed, 0, placed.getNumIndices(), GL20.GL_TRIANGLES))};
	}

	public static class Variant {
		public MeshPart part;

		public Variant(MeshPart part) {
			this.part = part;
		}
	}
}
