package com.scanner.app.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** What every screen of the app sets up first. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** The app's screens are upright: pages are shot and cut in portrait. */
    public static void applyDefaults(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
