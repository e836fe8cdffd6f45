/*
 * Full-size photo screen. AndromoActivity.onCreate calls setContentView, which builds the
 * ImageView. This onCreate then joins the folder and the indexed file name into an asset path and
 * asks ImageLoader for it. A cache hit is shown at once; a miss is shown later by ImageLoadTask,
 * which checks the view's tag.
 */
package com.welvebex.evhellsing;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of a gallery, full size, under the gallery's title; up leads back to the
 * gallery. The photo's index comes in the extra "index_position". Each gallery's viewer names its
 * gallery, asset folder, photo list and title.
 */
public abstract class PhotoViewer extends AndromoActivity {
    /**
     * Static and holds no state, so one helper serves every viewer instance.
     */
    private static final ActivityHelper navHelper = new ActivityHelper();

    private final Class<?> gallery;
    private final String folder;
    private final int photoFilesId;
    private final int titleId;
    private ImageView photo;

    protected PhotoViewer(Class<?> gallery, String folder, int photoFilesId, int titleId) {
        this.gallery = gallery;
        this.folder = folder;
        this.photoFilesId = photoFilesId;
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first, because it runs setContentView, which assigns photo.
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);
        // Example: index 2 picks the third name of the photo list. A missing extra falls back to
        // 0, and an index past the end throws.
        String asset = folder + getResources().getStringArray(photoFilesId)[getIntent().getIntExtra("index_position", 0)];
        // The tag is set before loading so that the task's onPostExecute finds it when the decode
        // finishes.
        photo.setTag(asset);
        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(asset, new ImageLoadTask(photo, asset));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Cleared here just as the task would clear it, since no task was started on a hit.
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        photo = new ImageView(this);
        setContentView(photo);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] {gallery.getName()};
    }

    @Override
    protected boolean isParentReachable() {
        return navHelper.hasReachableParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
}
