// Stand-in for the maker's banner ad service, which is not rebuilt here: no banner is loaded, so
// the container it is given stays empty.
package com.dexati.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerHelper {
    public static void showBanner(Activity activity, ViewGroup container, int type) {
    }
}
