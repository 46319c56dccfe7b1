package handler;

import android.util.Log;

import org.json.JSONObject;

import events.EventParams;

/**
 * Handles a server's reply to one request; complete() marks the request as done.
 */
public class ResponseHandler {
    public boolean completed;

    public void onResponse(JSONObject response, EventParams params) {
        complete();
    }

    public void complete() {
        completed = true;
    }

    public void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
