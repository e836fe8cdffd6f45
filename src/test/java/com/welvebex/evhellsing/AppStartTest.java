/*
 * Robolectric test that finds the launcher activity through the package manager instead of naming
 * it, so it also covers the manifest's launcher entry. It checks that the list shows both gallery
 * titles in order. It then clicks each row and checks which activity was started.
 */
package com.welvebex.evhellsing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from its package's launch intent, and prints what its screen lists.
 * A tap on each entry opens that gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherListsBothGalleriesAndOpensEach() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The launch intent's component names the class; loading it by name lets the same intent
        // start it.
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ListView list = start.findViewById(android.R.id.list);
        System.out.println("Screen: " + start.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
        assertEquals(2, list.getCount());
        assertEquals(start.getString(R.string.Gallery153102_activity_title), list.getItemAtPosition(0));
        assertEquals(start.getString(R.string.Gallery162320_activity_title), list.getItemAtPosition(1));

        Class<?>[] galleries = {Gallery153102.class, Gallery162320.class};
        for (int i = 0; i < galleries.length; i++) {
            // The view argument is null because MainActivity's click handler reads only the
            // position. Each click queues one started intent, and getNextStartedActivity pops them
            // in order.
            list.performItemClick(null, i, i);
            assertEquals(galleries[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
