/*
 * Static check of the platform level; nothing is cached, so each call reads Build.VERSION.SDK_INT
 * as it stands.
 */
package com.welvebex.evhellsing;

import android.os.Build;

/**
 * What the device can do, judged from its build alone.
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /** True where the platform has no WallpaperManager (before API 5), so no wallpaper can be set. */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
