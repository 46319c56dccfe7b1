package spine;

/** Names a bone of a Skeleton2 in constraint data. */
public class BoneRef {
	public String name;

	public BoneRef (String name) {
		this.name = name;
	}
}
