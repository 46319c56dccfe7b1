// Stand-in for the AdMob network's rewarded video adapter; loads as AdmobAd does.
package app.ads;

public class AdmobVideoAd extends AdmobAd {
}
