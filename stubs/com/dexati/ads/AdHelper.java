// Stand-in for the maker's interstitial ad service, which is not rebuilt here: no ad is ever
// loaded, so every "is an ad ready" answers false and every "show" does nothing, and the screens
// go on as they do without an ad.
package com.dexati.ads;

import android.app.Activity;
import android.app.Application;

public class AdHelper {
    public static void init(Application application) {
    }

    public static boolean isAdLoaded(Application application) {
        return false;
    }

    public static boolean isAvailable(Application application) {
        return false;
    }

    public static boolean isLoaded(Application application) {
        return false;
    }

    public static boolean isReady(Application application) {
        return false;
    }

    public static boolean shouldShowAd(Application application) {
        return false;
    }

    public static boolean isInterstitialAvailable(Application application) {
        return false;
    }

    public static void show() {
    }

    public static void showAd() {
    }

    public static void showAd(Activity activity) {
    }

    public static void showInterstitial() {
    }
}
