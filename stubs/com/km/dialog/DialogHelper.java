// Stand-in for the maker's promotion prompt (a dialog offering the maker's other apps), which is
// a service not rebuilt here: it shows nothing and the share screen goes on as it does without it.
package com.km.dialog;

import android.app.Activity;

public class DialogHelper {
    public static void show(Activity activity, int themeResId) {
    }
}
