// Stand-in for the device's GL thread and surface: hosts a libGDX AndroidApplication under Robolectric with the GL
// stand-in, sizes the surface once (create, resize), then steps frames on Robolectric's clock. Never calls
// onSurfaceCreated (EGL).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public final class GdxHost<T extends AndroidApplication> {
    public final ActivityController<T> controller;
    public final T activity;
    public final AndroidGraphics graphics;

    /** Builds and sets up the activity (its onCreate calls initialize), then sizes its surface. */
    public static <T extends AndroidApplication> GdxHost<T> start(Class<T> type, int width, int height) {
        return new GdxHost<>(Robolectric.buildActivity(type).setup(), width, height);
    }

    public GdxHost(ActivityController<T> controller, int width, int height) {
        this.controller = controller;
        activity = controller.get();
        graphics = (AndroidGraphics)activity.getGraphics();
        graphics.setGL20(FakeGL.gl20());
        graphics.onSurfaceChanged(FakeGL.gl10(), width, height);
        try {
            // The first frame's delta counts from now, like every later one, not from when the graphics were built.
            field("lastFrameTime").setLong(graphics, SystemClock.uptimeNanos());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Per frame: 16 ms on Robolectric's clock, then the frame (runnables, input, render). */
    public void step(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            graphics.onDrawFrame(null);
        }
    }

    /** Runs a lifecycle call that waits for the GL thread, e.g. finishing and destroying the activity (a plain pause
     * is answered by the GLSurfaceView's own thread), answering it from another thread as the GL thread would. */
    public void lifecycle(Runnable call) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        Thread gl = new Thread(() -> {
            while (!done.get()) {
                if (flag("pause") || flag("destroy")) graphics.onDrawFrame(null);
                Thread.onSpinWait();
            }
        });
        gl.start();
        try {
            call.run();
        } finally {
            done.set(true);
            gl.join();
        }
    }

    private boolean flag(String name) {
        try {
            return field(name).getBoolean(graphics);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) throws ReflectiveOperationException {
        Field field = AndroidGraphics.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
