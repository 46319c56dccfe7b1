// Stand-in for the AdMob network's interstitial adapter; no network is reached. A load fails for a missing ad unit
// id, as the network's SDK does, else takes delayMs (a test may set it to outlast a waterfall's timeout) and goes on
// as ServersideAd's.
package app.ads;

import util.AppUtils;

public class AdmobAd extends ServersideAd {
    public static long delayMs;

    public boolean load(String spot, String adUnitId) {
        if (adUnitId.isEmpty()) return fail("INVALID_REQUEST", "Missing ad unit id");
        AppUtils.sleep(delayMs);
        return super.load(spot, adUnitId);
    }
}
