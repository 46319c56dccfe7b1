package app.ui;

/**
 * Something the D-pad can select. (getX(), getY()) is its centre and getWidth() by getHeight() its
 * size, in the world camera's units. isUnselectable() answering true keeps it out of the selection.
 */
public interface Targetable {
	float getX();

	float getY();

	float getWidth();

	float getHeight();

	// By default a target has nothing to fade and may be selected.
	default void setAlpha(float alphaFactor) {
	}

	// clear is true when the target is selected and false when it is let go
	default void resetAlpha(boolean clear) {
	}

	default boolean isUnselectable() {
		return false;
	}
}
