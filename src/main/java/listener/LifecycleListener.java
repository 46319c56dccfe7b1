package listener;

/**
 * Marks a part that the promo keeps as its listener; it has nothing to implement.
 */
public interface LifecycleListener {
}
