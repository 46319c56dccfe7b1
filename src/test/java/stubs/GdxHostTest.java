package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdxHostTest {
    static final List<String> calls = new ArrayList<>();

    public static class HostActivity extends AndroidApplication {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            initialize(new ApplicationAdapter() {
                SpriteBatch batch;

                @Override
                public void create() {
                    batch = new SpriteBatch();
                    calls.add("create");
                }

                @Override
                public void resize(int width, int height) {
                    calls.add("resize " + width + "x" + height);
                }

                @Override
                public void render() {
                    batch.begin();
                    batch.end();
                    calls.add("render " + Gdx.graphics.getDeltaTime());
                }

                @Override
                public void pause() {
                    calls.add("pause");
                }

                @Override
                public void dispose() {
                    calls.add("dispose");
                }
            }, new AndroidApplicationConfiguration());
        }
    }

    @Test
    public void hostRunsFramesReadsAssetsAndReachesTheLocalServer() throws Exception {
        GdxHost<HostActivity> host = GdxHost.start(HostActivity.class, 360, 640);
        host.step(2);
        assertTrue(Gdx.files.internal("SelectionCorner.png").length() > 0);
        host.lifecycle(() -> {
            host.activity.finish();
            host.controller.pause().stop().destroy();
        });
        assertEquals(List.of("create", "resize 360x640", "render 0.016", "render 0.016", "pause", "dispose"), calls);

        LocalServer server = LocalServer.start();
        HttpURLConnection post = (HttpURLConnection)new URL("http://reports.example/misc/reporterror.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("a=1&b=2".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        assertEquals(List.of("a=1&b=2"), server.posted("/misc/reporterror.php"));
        HttpURLConnection get = (HttpURLConnection)new URL("http://reports.example/misc/reporterror.php?x=1").openConnection();
        assertEquals("a=1&b=2", new String(get.getInputStream().readAllBytes(), "UTF-8"));
        assertEquals(404, ((HttpURLConnection)new URL("http://reports.example/none").openConnection()).getResponseCode());
    }
}
