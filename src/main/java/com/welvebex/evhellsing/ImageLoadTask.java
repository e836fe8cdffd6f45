/*
 * Decodes on AsyncTask's background thread through the ImageLoader passed to execute. Back on the
 * main thread it sets the drawable and clears the tag, so any later result finds no matching tag
 * and leaves the view alone.
 */
package com.welvebex.evhellsing;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads one asset for one view. The view gets the drawable only while its tag still names that
 * asset, since a recycled view may have been bound to another photo meanwhile.
 */
public class ImageLoadTask extends AsyncTask<ImageLoader, Void, BitmapDrawable> {
    private final ImageView view;
    private final String asset;

    public ImageLoadTask(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageLoader... loader) {
        // Only the first loader is used; ImageLoader.loadDrawable passes itself as that one.
        return loader[0].decode(asset);
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && asset.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
