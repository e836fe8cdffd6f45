/*
 * Base activity for the app's screens. Its onCreate has the subclass install its layout first,
 * then shows the action bar's up arrow only when the subclass enables the toolbar and its parent
 * is reachable. Pressing up starts the first parent class name with CLEAR_TOP and finishes this
 * screen. ActivityHelper judges reachability by asking the package manager whether that first
 * parent resolves, so an empty or undeclared parent list keeps up hidden and unhandled.
 */
package com.welvebex.evhellsing;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens: it shows the subclass's layout and title, and its action bar's up
 * arrow leads to the parent screen that the subclass names.
 */
public abstract class AndromoActivity extends Activity {

    /** Sets the subclass's layout; called from onCreate. */
    protected abstract void setContentView();

    /** Class names of the screens above this one, the first being the one up leads to. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before getActionBar and before any subclass code touches its views, because
        // subclasses create those views here.
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null && isToolbarEnabled()) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** Called when ads are loaded after the screen has shown; the base has none to load. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Index 0 is safe for PhotoViewer, whose isParentReachable goes through
            // ActivityHelper, which already required a non-empty array. CLEAR_TOP closes the
            // screens above an existing parent rather than stacking a new copy of it.
            Intent up = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Navigator.start(this, up);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether an activity's parent screen is part of this app, so that up can lead to it.
     */
    public static class ActivityHelper {
        /**
         * @param style the app's navigation style; the parent is looked up the same way in each
         */
        public boolean hasReachableParent(AndromoActivity activity, String style) {
            String[] parents = activity.getParentClassNamesArray();
            // resolveActivity returns null when no declared activity matches the class name, so a
            // parent missing from the manifest counts as unreachable.
            return parents != null && parents.length > 0 && new Intent().setClassName(activity, parents[0])
                    .resolveActivity(activity.getPackageManager()) != null;
        }
    }
}
