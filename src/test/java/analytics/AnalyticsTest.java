/*
 * Checks the analytics path under Robolectric: Analytics.logEvent turns events into numbered JSON
 * records, the bucket thread appends them as lines to AnalyticsAgent's report buffer, and after
 * the launcher's start a cache executor also writes them to a file in the app's files folder. A
 * stored counter carries event numbers across restarts. buildReport and uploadReport turn lists of
 * encoded entries back into report text and skip what cannot be decoded. Results are read by
 * waiting on the agent's executors, not by sleeping.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import agent.AgentConfig;
import codec.Base64Codec;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import events.EventParams;
import util.EventList;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // Every test begins with the agent stopped, so the first test can show that events logged
        // before Analytics.start are dropped.
        AnalyticsAgent.stop();
        AgentConfig.context = RuntimeEnvironment.getApplication();
    }

    /** The report buffer's lines, once the bucket thread has appended all that was logged. */
    static String[] bufferedRecords() throws Exception {
        // get blocks until this empty task has run, and the appends run on the same bucket thread,
        // so everything queued before it is in the buffer by then.
        AnalyticsAgent.bucketExecutor.submit(() -> { }).get();
        String buffer = AnalyticsAgent.reportBuffer.toString();
        // "".split("\n") would give one empty string, so an empty buffer maps to no records.
        return buffer.isEmpty() ? new String[0] : buffer.split("\n");
    }

    @Test
    public void eventsBecomeNumberedRecordsAfterTheStartAndTheCounterPersists() throws Exception {
        EventParams params = new EventParams();
        params.put("spot", "start");
        params.put("isInternetConnected", true);
        params.put("cacheTimeInSec", 12);
        params.put("deviceIdentifier", "dev-1");

        Analytics.logEvent("ri_ad_request", params, false);
        assertNull("dropped before the start", PreferenceStore.get("EVENT_COUNTER", null));

        Analytics.start();
        Analytics.logEvent("ri_ad_request", params, false);
        String[] records = bufferedRecords();
        assertEquals(1, records.length);
        JSONObject record = new JSONObject(records[0]);
        assertEquals("1", record.getString("eventNum"));
        assertEquals("ri_ad_request", record.getString("eventName"));
        JSONObject recorded = record.getJSONObject("eventParameters");
        // Four values went in and three come out: deviceIdentifier moves to the record's top level
        // as {"AndroidId":"dev-1"}, and the rest are kept as strings, true as "true" and 12 as
        // "12".
        assertEquals(3, recorded.length());
        assertEquals("true", recorded.getString("isInternetConnected"));
        assertEquals("12", recorded.getString("cacheTimeInSec"));
        assertEquals("{\"AndroidId\":\"dev-1\"}", record.getString("deviceIdentifier"));
        assertTrue("the caller's map keeps its entries", params.contains("deviceIdentifier"));
        // In the first session, sessionTimestamp and firstSessionTimestamp both equal the
        // session's start time, written as decimal text.
        long session = AnalyticsAgent.getSessionStartTime();
        assertEquals("" + session, record.getString("sessionTimestamp"));
        assertEquals("" + session, record.getString("firstSessionTimestamp"));
        assertTrue(record.getString("sessionDate_UTC").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(Long.parseLong(record.getString("eventOffset")) >= 0);
        assertEquals("1", PreferenceStore.get("EVENT_COUNTER", null));

        // A new start goes on from the stored counter and keeps the first session's time
        AnalyticsAgent.stop();
        Analytics.start();
        Analytics.logEvent("second", new EventParams(), false);
        record = new JSONObject(bufferedRecords()[0]);
        assertEquals("2", record.getString("eventNum"));
        assertEquals("" + session, record.getString("firstSessionTimestamp"));
        assertEquals("" + AnalyticsAgent.getSessionStartTime(), record.getString("sessionTimestamp"));
    }

    @Test
    public void aNullNameIsDroppedAndANullMapRecordedAsAPlaceholder() throws Exception {
        Analytics.start();
        // A null name is dropped before numbering, so the record from the null map below still
        // gets eventNum 1.
        Analytics.logEvent(null, new EventParams(), false);
        Analytics.logEvent("no_params", null, false);
        String[] records = bufferedRecords();
        assertEquals(1, records.length);
        JSONObject record = new JSONObject(records[0]);
        assertEquals("1", record.getString("eventNum"));
        assertEquals("passed null", record.getJSONObject("eventParameters").getString("params"));
    }

    @Test
    public void aReportFromEncodedEntriesKeepsLongerLinesAndSkipsWhatDoesNotDecode() {
        Analytics.start();
        Base64Codec codec = new Base64Codec();
        EventList entries = new EventList();
        // This entry decodes to four lines, "first line", "x", "" and "second"; only the two
        // longer ones reach the report, each followed by a newline.
        entries.add(codec.encode("first line\nx\n\nsecond"));
        // An entry that fails to decode adds nothing and does not stop the entries after it from
        // being read.
        entries.add("#abcde");
        entries.add(codec.encode("third"));
        assertEquals("first line\nsecond\nthird\n", AnalyticsAgent.buildReport(entries));
    }

    static String stored(String key) throws Exception {
        // Reads the whole file named by key in the app's files folder as UTF-8; throws when the
        // file is absent.
        return new String(Files.readAllBytes(new File(AgentConfig.context.getFilesDir(), key).toPath()), "UTF-8");
    }

    @Test
    public void afterTheLaunchersStartEventsAreCachedAndTheReportIsStored() throws Exception {
        // Launching starts analytics in the mode that also caches records, and that start logs
        // events of its own ahead of the two below.
        AndroidLauncherTest.launch(720, 1280);
        Analytics.logEvent("first", new EventParams(), false);
        Analytics.logEvent("second", new EventParams(), false);
        // An empty task on the cache executor finishes only after the file writes queued before
        // it.
        AnalyticsAgent.cacheExecutor.submit(() -> { }).get();
        // the start's own events come first, then the caller's two, a record a line
        String[] lines = stored("analyticsReport_cached").split("\n");
        String[] cached = {lines[lines.length - 2], lines[lines.length - 1]};
        assertEquals("first", new JSONObject(cached[0]).getString("eventName"));
        assertEquals("second", new JSONObject(cached[1]).getString("eventName"));

        Base64Codec codec = new Base64Codec();
        EventList entries = new EventList();
        entries.add(codec.encode(cached[0]));
        entries.add("#abcde");
        entries.add(codec.encode(cached[1]));
        // The cached lines go back encoded with an undecodable entry between them; the uploaded
        // file must hold exactly the two lines, each ending in a newline.
        AnalyticsAgent.uploadReport(entries);
        assertEquals(cached[0] + "\n" + cached[1] + "\n", stored("analyticsReport_uploaded"));
    }
}
