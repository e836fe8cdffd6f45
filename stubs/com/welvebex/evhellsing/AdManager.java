/*
 * Stand-in: ads are a service that this build does not include. The galleries ask for a content
 * ad in their ad slot; this leaves the slot empty.
 */
package com.welvebex.evhellsing;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager {
    private AdManager() {
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }
}
