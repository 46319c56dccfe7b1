/*
 * Feeds RemoteConfigFetcher a reply and checks that the entries under remote_config.params reach
 * the static Config.params it was handed, and that the fetch is marked completed.
 */
package remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.Config;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigFetcherTest {

    @Test
    public void theReplyParamsReachTheConfig() throws Exception {
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher();
        fetcher.onResponse(new JSONObject("{remote_config: {params: {onResumeTimeoutForIAPInMillisec: 5000, signInTimeOut: '20'}}}"),
                Config.params);
        assertTrue(fetcher.completed);
        // The number 5000 is read back as the string "5000".
        assertEquals("5000", Config.getValue("onResumeTimeoutForIAPInMillisec", "30000"));
        assertEquals("20", Config.getString("signInTimeOut", "15"));
        // A key the reply lacks gives the caller's default.
        assertEquals("false", Config.getString("hdmi_disconnect_listener_enabled", "false"));
    }
}
