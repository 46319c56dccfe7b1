// Stand-in for the SDK's own server-side ads (ad unit "NA"); no ad server is reached. As a network's SDK does, a
// load fails without a connection and is otherwise ready; a load destroyed meanwhile (its wait timed out) fails with
// no reason of its own. The controller finds it by its class name.
package app.ads;

import util.AppUtils;

public class ServersideAd extends Hittable {
    volatile boolean destroyed;
    long created = System.currentTimeMillis();

    public boolean load(String spot, String adUnitId) {
        if (!AppUtils.isInternetConnected()) return fail("NETWORK_ERROR", "No connection");
        setLoadTime((System.currentTimeMillis() - created) / 1000f);
        return !destroyed;
    }

    boolean fail(String code, String message) {
        reasonCode = code;
        reasonMessage = message;
        return false;
    }

    public void destroy() {
        destroyed = true;
    }
}
