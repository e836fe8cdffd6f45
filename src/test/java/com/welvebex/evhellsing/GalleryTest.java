package com.welvebex.evhellsing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

/**
 * The jobs of a gallery screen, run in each gallery.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    private final Class<? extends Activity> gallery;
    private final String folder;
    private final int titleId;
    private final int indexFilesId;
    private final int photoFilesId;

    public GalleryTest(String name, int titleId, int indexFilesId, int photoFilesId) throws Exception {
        this.gallery = Class.forName("com.welvebex.evhellsing." + name).asSubclass(Activity.class);
        this.folder = name + "/gallery_802321_611001_" + name.substring(7) + "/";
        this.titleId = titleId;
        this.indexFilesId = indexFilesId;
        this.photoFilesId = photoFilesId;
    }

    @Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return Arrays.asList(
                new Object[] {"Gallery153102", R.string.Gallery153102_activity_title,
                        R.array.Gallery153102_photo_index_files, R.array.Gallery153102_photo_files},
                new Object[] {"Gallery162320", R.string.Gallery162320_activity_title,
                        R.array.Gallery162320_photo_index_files, R.array.Gallery162320_photo_files});
    }

    /** Idles the main looper until the async image loads have shown their drawables. */
    private static void showLoadedImages(ImageView... views) throws InterruptedException {
        for (int i = 0; i < 500 && Arrays.stream(views).anyMatch(v -> v.getDrawable() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertShows(Activity activity, String asset, ImageView view) throws Exception {
        Bitmap expected;
        try (InputStream in = activity.getAssets().open(asset)) {
            expected = BitmapFactory.decodeStream(in);
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(asset, expected.getWidth() + "x" + expected.getHeight() + " " + Integer.toHexString(expected.getPixel(5, 5)),
                shown.getWidth() + "x" + shown.getHeight() + " " + Integer.toHexString(shown.getPixel(5, 5)));
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View cell(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private ImageView thumbnail(Activity activity, int position) {
        return cell(activity, position).findViewById(R.id.thumbnail);
    }

    @Test
    public void browseShowsTitleAndEveryThumbnailFromItsAsset() throws Exception {
        Activity activity = open();
        assertEquals(activity.getString(titleId), activity.getTitle().toString());
        String[] names = activity.getResources().getStringArray(indexFilesId);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(names.length, recycler.getChildCount());
        ImageView[] thumbnails = new ImageView[names.length];
        for (int i = 0; i < names.length; i++) {
            thumbnails[i] = thumbnail(activity, i);
        }
        showLoadedImages(thumbnails);
        for (int i = 0; i < names.length; i++) {
            assertShows(activity, folder + names[i], thumbnails[i]);
        }
        int gap = recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight();
        assertEquals(Math.round(4 * activity.getResources().getDisplayMetrics().density), gap);
    }

    @Test
    public void upArrowReturnsToLauncher() {
        Activity activity = open();
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnThirdThumbnailShowsThirdPhoto() throws Exception {
        Activity activity = open();
        cell(activity, 2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(gallery.getName() + "_Content", view.getComponent().getClassName());
        assertEquals(2, view.getIntExtra("index_position", -1));

        Activity viewer = Robolectric.buildActivity(
                Class.forName(view.getComponent().getClassName()).asSubclass(Activity.class), view).setup().get();
        ImageView photo = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        showLoadedImages(photo);
        assertShows(viewer, folder + viewer.getResources().getStringArray(photoFilesId)[2], photo);
        assertEquals(activity.getString(titleId), viewer.getTitle().toString());
    }

    /** Long-presses the cell and chooses the menu item of the given group, as the context menu does. */
    private static void longPressAndChoose(Activity activity, View cell, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        cell.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                activity.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item in group " + group);
    }

    @Test
    public void shareServesThePhotoBytesThroughTheProvider() throws Exception {
        Activity activity = open();
        longPressAndChoose(activity, cell(activity, 1), 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = activity.getContentResolver();
        assertEquals("image/jpeg", resolver.getType(stream));
        byte[] expected;
        try (InputStream in = activity.getAssets().open(folder + activity.getResources().getStringArray(photoFilesId)[1])) {
            expected = in.readAllBytes();
        }
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(expected, in.readAllBytes());
        }
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://com.welvebex.evhellsing.provider.FileAssetProvider/" + folder + "missing.jpg")));
    }
}
