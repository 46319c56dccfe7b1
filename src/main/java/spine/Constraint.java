package spine;

/** A runtime instance of a constraint. */
public interface Constraint {
    /** Applies the constraint to the bones. */
    public void apply ();
}
