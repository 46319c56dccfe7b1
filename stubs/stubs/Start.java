// Stand-in for a device starting the program: runs AndroidLauncher under Robolectric with the GL-thread stand-in
// (GdxHost), the local server (LocalServer, with CloudServer) up, the Appstore stand-in as the billing service and
// the device online, steps -Dframes frames (300 by default) at 16 ms each, feeds the input events of the file -Devents
// names, and prints the log (android.util.Log, which Gdx.app.log writes to). Surefire runs it only when asked for
// (-Dtest=stubs.Start); see the README for the event file's lines.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.taltavik.newgameproject.android.AndroidLauncher;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Starts the local server with the cloud backend (the settings then point at it) and makes store, the Appstore
     * stand-in with the purchases a test gave it, the billing service, then hosts the launcher on a width x height surface. */
    public static GdxHost<AndroidLauncher> launch(Appstore store, int width, int height) throws IOException {
        CloudServer.start();
        store.install();
        // the device is online: its active network is validated, as WorkManager's connected-network constraint asks
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return GdxHost.start(AndroidLauncher.class, width, height);
    }

    /** A move of a gamepad's stick to (x, y), as Android reports it: its X and Y axes run from -1 to 1, with a flat
     * zone of 0.1 around the centre. */
    public static MotionEvent stick(float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
            new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[] {coords},
            0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(new InputDevice.Builder().setId(7).setName("gamepad").setSources(InputDevice.SOURCE_JOYSTICK)
            .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
            .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build());
        return event;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GdxHost<AndroidLauncher> host = launch(new Appstore(), 720, 1280);
        String file = System.getProperty("events");
        List<String[]> events = new ArrayList<>();
        for (String line : file == null ? List.<String>of() : Files.readAllLines(Paths.get(file))) {
            if (!line.isBlank() && !line.startsWith("#")) events.add(line.trim().split("\\s+"));
        }
        float[] axes = new float[2];
        int frames = Integer.getInteger("frames", 300);
        long next = System.currentTimeMillis();
        for (int frame = 0; frame < frames; frame++) {
            for (String[] event : events) {
                if (Integer.parseInt(event[0]) != frame) continue;
                boolean down = event[2].equals("down");
                if (event[1].equals("touch")) {
                    int action = down ? MotionEvent.ACTION_DOWN : event[2].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    host.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                        Float.parseFloat(event[3]), Float.parseFloat(event[4]), 0));
                } else if (event[1].equals("key")) {
                    host.activity.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, Integer.parseInt(event[3])));
                } else if (event[1].equals("axis")) {
                    axes[event[2].equals("x") ? 0 : 1] = Float.parseFloat(event[3]);
            host.activity.dispatchGenericMotionEvent(stick(axes[0], axes[1]));
                } else {
                    throw new IllegalArgumentException("not an event: " + String.join(" ", event));
                }
            }
            // the game steps its updates by the wall clock: one frame each 16 ms
            next += 16;
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            host.step(1);
        }
        System.out.println("Ran " + frames + " frames");
    }
}
