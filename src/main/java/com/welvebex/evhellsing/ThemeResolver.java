/*
 * Reads the theme a running activity was declared with.
 */
package com.welvebex.evhellsing;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme an activity runs with.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The activity's theme from the manifest, or the application's when it names none. */
    public static int getThemeId(Activity activity) {
        try {
            // getThemeResource already falls back to the application theme when the activity sets
            // none. The catch covers a component the package manager can't find.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
