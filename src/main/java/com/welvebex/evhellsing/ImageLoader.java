/*
 * Process-wide singleton that turns asset paths into drawables. loadDrawable answers from an LRU
 * cache or hands a miss to an ImageLoadTask on the thread pool. That task's background step calls
 * decode, which fills the cache for later calls. The budget is counted in bitmap bytes, so large
 * photos push out the least recently used ones first.
 */
package com.welvebex.evhellsing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos from the app's assets and keeps them in a memory cache shared by the whole app.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Resources resources;
    // An eighth of the heap, counted in bytes of bitmap
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                // Example: with a 256 MB heap the budget is 32 MB, and a 1080x1920 ARGB_8888
                // bitmap takes 8,294,400 bytes, so about three such photos stay cached.
                @Override
                protected int sizeOf(String asset, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        // Keeps the application context's resources rather than the calling activity's, so the
        // singleton does not hold on to the first caller.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * Synchronized so that two threads can't both see null and build two caches.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the asset's drawable when it is cached; else returns null and starts the task, which
     * decodes the asset and shows it.
     */
    public BitmapDrawable loadDrawable(String asset, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(asset);
        if (drawable == null) {
            // A miss does not decode here: the caller gets null, and the task fills the view
            // later.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    /** Decodes the asset and caches it; null when it can't be read. Runs off the main thread. */
    BitmapDrawable decode(String asset) {
        try (InputStream in = resources.getAssets().open(asset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            cache.put(asset, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }
}
