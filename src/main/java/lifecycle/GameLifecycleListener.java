package lifecycle;

/**
 * Receives the activity's lifecycle from AgentConfig. Each part overrides the calls it needs.
 */
public interface GameLifecycleListener {

    default void onCreate(Object config) {
    }

    default void onEvent(int eventCode, int action, Object event) {
    }

    default void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    default void onResume(Object config) {
    }

    default void onPause(Object config) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onDestroy(Object config) {
    }
}
