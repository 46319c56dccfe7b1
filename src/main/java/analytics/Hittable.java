package analytics;

/**
 * What PlatformUtils.currentBuffer hands back; no buffer of this kind exists yet, so it gives null.
 */
public interface Hittable {
}
