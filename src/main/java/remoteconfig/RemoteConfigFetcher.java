/*
 * Applies a remote_config response to event parameters, then signals completion, timing the step
 * as an RC.fetchAndActivate trace that ends as success or failed.
 */
package remoteconfig;

import agent.AgentLogger;

import handler.ResponseHandler;

import events.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigFetcher extends ResponseHandler {

    @Override
    public void onResponse(JSONObject response, EventParams controlParams) {
        try {
            AgentLogger.traceStart("RC.fetchAndActivate");
            applyParams(response, controlParams);
            // Runs only after parameters are copied; an exception here or from the trace start
            // skips the success trace.
            complete();
            AgentLogger.traceEnd("RC.fetchAndActivate", AgentLogger.LogLevel.success);
        } catch (Exception e) {
            // The exception is swallowed; only the trace records the failure.
            AgentLogger.traceEnd("RC.fetchAndActivate", AgentLogger.LogLevel.failed);
        }

    }

    // Copies every entry of remote_config.params into the given parameters.
    public void applyParams(JSONObject response, EventParams controlParams) {
        if (response == null) {
            return;
        }

        if (response.has("remote_config")) {
            try {
                JSONObject paramsJSON = response.getJSONObject("remote_config").getJSONObject("params");
                // names() is null for an empty params object, so nothing is copied then.
                JSONArray names = paramsJSON.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        String param = names.getString(i);
                        controlParams.set(param, paramsJSON.getString(param));
                    }
                }
            } catch (Exception e) {
                // Entries set before the failure stay set in controlParams.
                logError("RI_RemoteConfig", "Error while parsing data");
            }
        }
    }
}
