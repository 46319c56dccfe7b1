package app.core;

/**
 * The object that owns a SpineAnimation.
 */
public interface AnimationHost {
}
