/*
 * Collects static platform helpers used across the game: random numbers, string hashing recorded
 * in a HashRegistry, a deduplicated error queue, HTTP requests over Gdx.net, accelerometer and GL
 * queries, and toast and dialog launchers. All requests share the static response,
 * responseReceived and requestInProgress fields. sendRequest serializes its callers through
 * requestInProgress and requestLocked, and the response listeners write each reply back into those
 * fields. A background thread started when the class first loads wakes every 10 seconds, turns the
 * queued errors into a form-encoded POST through sendRequest and empties the queue. initialize
 * must run before hashString or showYesNo, since it creates the registry and the yes/no labels.
 */
package app.core;

import android.widget.Toast;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.IntBuffer;

import app.debug.DebugLog;
import app.ui.ServerTask;
import app.ui.ToastTask;

public class PlatformService {
    /**
     * Records each hash produced by hashString with the text it came from; null until initialize
     * runs.
     */
    public static HashRegistry hashRegistry;

    /**
     * Set false when a request is sent and true once its listener finishes or the send fails;
     * getStringFromServer polls it when it has to block.
     */
    public static boolean responseReceived = false;
    public static boolean hasNetwork(){
        return true;
    }

    public static void createTouchTracker() {
        MainGame.instance.touchTracker = new TouchTracker();
    }

    /**
     * Clears the tracker's swipe history and times before dropping it, and does nothing when no
     * tracker exists.
     */
    public static void resetTouchTracker() {
        TouchTracker tracker = MainGame.instance.touchTracker;
        if (tracker != null) {
            tracker.swipeHistory = null;
            tracker.swipeTimes = null;
            MainGame.instance.touchTracker = null;
        }
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Starts at 17 and, for each character, multiplies by 31 and adds the hash of that
     * one-character string, which is the character's code: "ab" gives 17*31+97 = 624, then
     * 624*31+98 = 19442. A negative total is negated, and every result is registered with its
     * input.
     */
    public static int hashString(String hashable) {
        int hash = 17;

        for (int i = 0; i < hashable.length(); i++) {
            hash = (hash * 31) + hashable.substring(i, i + 1).hashCode();
        }

        if (hash < 0) {
            hash = -hash;
        }

        hashRegistry.register(hash, hashable);
        return hash;
    }

    /**
     * Appends three random numbers below 100 before hashing, so repeated calls with the same value
     * usually give different hashes, and each one is registered.
     */
    public static String randomHash(String value) {
        return "" + hashString(value + randomDigits(100));
    }

    // MARK: Random
    public static float randomFloat(float max) {
        return (float) (MainGame.instance.random.nextDouble() * max);
    }

    /**
     * Returns 0 to max-1; Random.nextInt throws for a max of zero or less.
     */
    public static int randomInt(int max) {
        return MainGame.instance.random.nextInt(max);
    }

    // Three random numbers below max, concatenated
    public static String randomDigits(int max) {
        // The numbers are joined with no separator, so draws of 7, 42 and 0 give "7420"; with a
        // max of 100 the result is 3 to 6 characters long.
        String out = "";
        for (int i = 0; i < 3; i++) {
            out += randomInt(max);
        }
        return out;
    }

    // MARK: Debug
    public static ObjectList errors = new ObjectList();

    /**
     * Drops the failure when an equal one is already queued, and also once more than 10 are
     * queued, so at most 11 wait for the reporting thread. If scanning the queue throws, the
     * exception is logged and the new failure still goes on to the size check.
     */
    public static void addError(String title, Exception e) {
        LoadFailure failure = new LoadFailure(title, e);
        try {
            for (int i = 0; i < errors.size(); i++) {
                if (failure.equals(errors.get(i))) {
                    return;
                }
            }
        } catch (Exception exc) {
            DebugLog.logException("PlatformService->reportError", exc);
        }
        if (errors.size() > 10) return;
        errors.add(failure);
    }

    public static boolean isReportingEnabled() {
        return true;
    }

    /**
     * While set, sendRequest waits before starting a new request; initialize clears it.
     */
    public static boolean requestLocked = false;

    static {
        try {
            // Runs for the life of the process and checks the queue on every pass.
            new Thread() {
                public void run() {
                    while (true) {
                        try {
                            // Report any errors
                            if (errors.size() > 0) {
                               // Builds a form-encoded body with the app name, platform, version
                               // and device once, followed by numbered title, exception,
                               // stacktrace, innerexception and data fields for each failure.
                               String request = "name=" + MainGame.instance.getTitle() + "&" +
                                    "platform=android&" +
                                    "version=" + MainGame.instance.getVersion() + "&" +
                                    "device=" + PlatformService.getDeviceName() + "&";
                                int num = 0;

                                for (int i = 0; i < errors.size(); i++) {
                                    LoadFailure failure = (LoadFailure) errors.get(i);
                                    // Entries without an exception are skipped without taking a
                                    // number, so the numbers stay consecutive and reportCount
                                    // equals the number of entries sent.
                                    if (failure == null || failure.exception == null) {
                                        continue;
                                    }
                                    request +=
                                        "title" + num + "=" + failure.message + "&" +
                                            "exception" + num + "=" + failure.exception + "&" +
                                            "stacktrace" + num + "=" + stackTraceOf(failure) + "&" +
                                            "innerexception" + num + "=" + failure.exception.getLocalizedMessage() + "&" +
                                            "data" + num + "=" + "&";
                                    num++;
                                }
                                request += "reportCount=" + num;
                                // Sent with no handler through the shared request gate, so it
                                // waits behind any request already in progress.
                                PlatformService.sendRequest("http://reports.example/misc/reporterror.php", request, null);
                                // Runs as soon as the send returns, and a POST returns before its
                                // reply arrives, so the queue is emptied whatever the server
                                // answers.
                                errors.clear();
                            }
                        } catch (Exception exc) {
                            // If building or sending the report throws, one report describing that
                            // exception is sent instead, and the queue is kept for the next pass.
                            DebugLog.logException("ReportError Thread", exc);
                            String request = "name=" + MainGame.instance.getTitle() + "&" +
                                    "platform=android&" +
                                    "version=" + MainGame.instance.getVersion() + "&" +
                                    "device=" + PlatformService.getDeviceName() + "&" +
                                    "title=ErrorReporting&" +
                                    "exception=" + exc + "&" +
                                    "stacktrace=" + formatStackTrace(exc.getStackTrace()) + "&" +
                                    "innerexception=" + exc.getLocalizedMessage() + "&" +
                                    "data=";
                            PlatformService.sendRequest("http://reports.example/misc/reporterror.php", request, null);
                        }
                        // Sleeps 10 seconds after each pass, whether or not anything was sent.
                        PlatformService.sleep(10000);
                    }
                }
            }.start();
        } catch (Exception ex) {
            DebugLog.logException("ReportErrorStart", ex);
        }
    }

    private static String formatStackTrace(StackTraceElement[] trace) {
        String out = "";
        for (int i = 0; i < trace.length; i++) {
            out += trace[i] + "\n";
        }
        return out;
    }

    private static String stackTraceOf(LoadFailure failure) {
        String out = "";
        StackTraceElement[] trace = failure.exception.getStackTrace();

        for (int i = 0; i < trace.length; i++) {
            out += trace[i] + "\n";
        }

        return out;
    }

    public static void doNothing() {
    }

    public static void quitGame() {
        MainGame.instance.quit();
    }

    /**
     * Gives a request still in progress up to ms milliseconds to finish before the app exits.
     */
    public static void prepareExit(int ms) {
        // Polls every 10 ms, so prepareExit(500) makes at most 50 sleeps and returns as soon as
        // requestInProgress clears.
        for (int waited = 0; requestInProgress && waited < ms; waited += 10) {
            sleep(10);
        }
    }

    public static void sleep(int value) {
        try {
            Thread.sleep(value);
        } catch (Exception exc) {
            DebugLog.logException("platformservice->sleepthread", exc);
        }
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean hasAccelerometer() {
        return MainGame.instance.isAccelerometerAvailable();
    }

    public static float[] readAccelerometer() {
        return MainGame.instance.readAccelerometer();
    }

    public static void ignore(String message) {
    }

    public static void createModelBatch() {
        MainGame.instance.modelBatch = new ModelBatch();
    }

    public static String getDeviceName() {
        return MainGame.instance.game.getDeviceName();
    }

    /**
     * Resets every request flag and the stored response, and replaces the hash registry, so hashes
     * recorded earlier are lost with the old registry.
     */
    public static void initialize() {

        hashRegistry = new HashRegistry();
        responseReceived = false;
        bitmap = null;
        response = null;
        requestLocked = false;
        requestInProgress = false;
        yesNoOptions = new String[]{"Yes", "No"};
    }

    /**
     * Volatile because the response listeners clear it while other threads poll it in sendRequest
     * and prepareExit.
     */
    public static volatile boolean requestInProgress = false;

    /**
     * Waits in 200 ms steps while another request is in progress or requestLocked is set. A null
     * param means GET, which blocks when handler is null. Otherwise a POST is sent, which stays in
     * progress until its reply has been stored.
     */
    public static synchronized String sendRequest(final String url, final String param, final StringHandler handler) {

        String response = null;
        // Being synchronized, only one caller at a time reaches this loop, and it keeps waiting
        // until the previous POST's listener clears requestInProgress.
        while (requestInProgress || requestLocked) {
            sleep(200);
        }
        requestInProgress = true;
        DebugLog.log("Connecting server: " + url, DebugLog.INFO);

        // getStringFromServer blocks only when handler is null, so with a handler the flag clears
        // here before the reply has arrived.
        if (param == null) {
            DebugLog.info("doing get............");
            response = getStringFromServer(url, handler);
            requestInProgress = false;
            DebugLog.log("Server response: " + response, DebugLog.INFO);
            return response;
        } else {
            try {
                // Reset before sending so that a reply stored by an earlier request is not taken
                // for this one's.
                PlatformService.setResponseReceived(false);
                PlatformService.setResponse(null);

                final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
                request.setUrl(url);
                request.setContent(param);


                DebugLog.info("sendHttpRequest............");
                Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        int status = -1;
                        try {

                            status = httpResponse.getStatus().getStatusCode();
                            DebugLog.info("httpResponse statusCode: " + status);

                            // Only status 200 stores the body; any other status stores null and is
                            // queued as an error, and the handler still runs in both cases.
                            if (status == 200) {
                                PlatformService.setResponse(httpResponse.getResultAsString());
                                PlatformService.setResponseReceived(true);
                                requestInProgress = false;

                                if (handler != null) {
                                    handler.handle(PlatformService.getResponse());
                                }

                            } else {

                                DebugLog.logException("PlatformService->Invalid Status code:" + status, new Exception());
                                addError("PlatformService->Invalid Status code:" + status, new Exception());
                                PlatformService.setResponse(null);
                                PlatformService.setResponseReceived(true);
                                requestInProgress = false;
                                if (handler != null) {
                                    handler.handle(PlatformService.getResponse());
                                }

                            }

                        } catch (Exception e) {
                            DebugLog.logException("PlatformService->GetStringFromServerPostIN:" + status, e);
                            addError("PlatformService->GetStringFromServerPostIN:" + status, e);
                            PlatformService.setResponse(null);
                            PlatformService.setResponseReceived(true);
                            requestInProgress = false;
                            if (handler != null) {
                                handler.handle(PlatformService.getResponse());
                            }
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        // A transport failure leaves the response at the null set before sending
                        // and passes that null to the handler.
                        PlatformService.setResponseReceived(true);
                        requestInProgress = false;
                        if (handler != null) {
                            handler.handle(PlatformService.getResponse());
                        }
                    }

                    @Override
                    public void cancelled() {
                        // Cancellation is handled exactly like a failure.
                        failed(null);
                    }
                });
                DebugLog.info("wating for task complete..");
                DebugLog.info("task complete..");
            } catch (Exception e) {
                DebugLog.logException("PlatformService->GetStringFromServerPost", e);
                addError("PlatformService->GetStringFromServerPost", e);
                // If the send itself throws, both flags are released so the next caller does not
                // wait forever.
                PlatformService.responseReceived = true;
                requestInProgress = false;
            }
        }

        // The POST's listener releases requestInProgress once it has stored the reply. The value
        // returned is whatever the listener has stored by now, so only the handler reliably
        // receives the body.
        DebugLog.log("Server response: " + PlatformService.getResponse(), DebugLog.INFO);
        return PlatformService.getResponse();
    }

    /**
     * Sends a GET whose listener stores the body, or null on a non-200 status, error, failure or
     * cancel, in the shared response and then sets responseReceived. With a handler the call
     * returns at once, usually with null, and the handler receives the result; without one it
     * polls every 200 ms until the listener has run.
     */
    public static String getStringFromServer(final String url, final StringHandler handler) {
        try {
            PlatformService.setResponseReceived(false);
            PlatformService.setResponse(null);

            final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(url);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int status = -1;
                    try {

                        status = httpResponse.getStatus().getStatusCode();

                        if (status == 200) {
                            setResponse(httpResponse.getResultAsString());
                            setResponseReceived(true);


                            if (handler != null) {
                                handler.handle(getResponse());
                            }
                        } else {
                            // Unlike the POST path, a non-200 status here is not queued as an
                            // error.
                            setResponse(null);
                            setResponseReceived(true);

                            if (handler != null) {
                                handler.handle(getResponse());
                            }
                        }

                    } catch (Exception e) {
                        DebugLog.logException("PlatformService->GetStringFromServerIN:" + status, e);
                        addError("PlatformService->GetStringFromServerIN:" + status, e);
                        setResponse(null);
                        setResponseReceived(true);

                        if (handler != null) {
                            handler.handle(getResponse());
                        }
                    }
                }

                @Override
                public void failed(Throwable t) {
                    setResponseReceived(true);
                    if (handler != null) {
                        handler.handle(getResponse());
                    }
                }

                @Override
                public void cancelled() {
                    failed(null);
                }
            });

            // Without a handler, block until the response arrives
            if (handler == null) {
                while (!PlatformService.responseReceived) {
                    PlatformService.sleep(200);
                }
            }
        } catch (Exception e) {
            DebugLog.logException("PlatformService->GetStringFromServer", e);
            addError("PlatformService->GetStringFromServer", e);
            // Marks the response as received so that code polling responseReceived does not wait
            // on a request that never went out.
            PlatformService.responseReceived = true;
        }
        DebugLog.log("Server response: " + PlatformService.getResponse(), DebugLog.INFO);
        return PlatformService.getResponse();
    }

    public static Bitmap bitmap;
    public static String response = null;

    public static String getResponse() {
        return PlatformService.response;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    public static String setResponse(String param) {
        PlatformService.response = param;
        return param;
    }

    public static boolean setResponseReceived(boolean param) {
        PlatformService.responseReceived = param;
        return param;
    }

    public static int maxTextureSize() {
        // glGetIntegerv writes the limit into the buffer's first slot, which get() reads. It needs
        // a current GL context, so it has to be called on the render thread.
        IntBuffer intBuffer = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, intBuffer);
        return intBuffer.get();
    }

    public static void showToast(String msg){
        new ToastTask(Toast.LENGTH_LONG,msg).show();
    }

    public static String[] yesNoOptions;

    public static void showDialog(int tag, String title, String message, String[] options) {
        new ServerTask(tag, title, message, options, null).show();
    }

    public static void showYesNo(String title, String message) {
        // Uses the labels set in initialize, so it needs that call first.
        showDialog(401, title, message, yesNoOptions);
    }
}
