/*
 * Decides whether the system wallpaper picker is used, and opens it.
 */
package com.welvebex.evhellsing;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The platform's wallpaper picker, the fallback when no "Set as" app takes a photo.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** The picker is counted on from KitKat (API 19) on; older builds get the wallpaper set directly. */
    public static boolean isPickerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void open(Activity activity) {
        // No chooser wraps this intent; startActivity throws ActivityNotFoundException when
        // nothing handles ACTION_SET_WALLPAPER.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
