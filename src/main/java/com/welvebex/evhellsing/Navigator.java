/*
 * Single place where one screen starts another; it adds nothing to the intent.
 */
package com.welvebex.evhellsing;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens from one another.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void start(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
