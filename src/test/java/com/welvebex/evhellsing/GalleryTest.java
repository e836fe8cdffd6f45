/*
 * Parameterized Robolectric tests that run once per gallery, each given the gallery's class name,
 * title and two asset lists: thumbnail files and full photo files. Each test opens the gallery
 * fresh with open(), reaches cells through the RecyclerView, and inspects started intents,
 * dialogs, toasts and files through Robolectric shadows. Images load asynchronously, so tests idle
 * the main looper with showLoadedImages before comparing bitmaps against assets decoded directly.
 */
package com.welvebex.evhellsing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a gallery screen does: browse, view, share and set as wallpaper, run in each gallery.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    private final Class<? extends Activity> gallery;
    private final String folder;
    private final int titleId;
    private final int indexFilesId;
    private final int photoFilesId;

    public GalleryTest(String name, int titleId, int indexFilesId, int photoFilesId) throws Exception {
        // The class is looked up by name so each parameter row needs only a string; it must extend
        // Activity.
        this.gallery = Class.forName("com.welvebex.evhellsing." + name).asSubclass(Activity.class);
        // substring(7) skips the seven letters of "Gallery", so Gallery153102 gets the same folder
        // that Gallery153102_Content uses.
        this.folder = name + "/gallery_802321_611001_" + name.substring(7) + "/";
        this.titleId = titleId;
        this.indexFilesId = indexFilesId;
        this.photoFilesId = photoFilesId;
    }

    /**
     * The {0} pattern puts the gallery's name into each test name, so a failure shows which
     * gallery broke.
     */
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
        // Polls at most 500 times at 10 ms, about five seconds, and stops once every view has a
        // drawable. It never fails by itself: a view still empty makes assertShows throw.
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
        // Size plus the colour of pixel (5, 5) tells photos apart without comparing every pixel,
        // so images must be at least 6 by 6. The asset name serves as the failure message.
        assertEquals(asset, expected.getWidth() + "x" + expected.getHeight() + " " + Integer.toHexString(expected.getPixel(5, 5)),
                shown.getWidth() + "x" + shown.getHeight() + " " + Integer.toHexString(shown.getPixel(5, 5)));
    }

    private byte[] photoBytes(Activity activity, int position) throws Exception {
        // Raw file bytes, not a decoded bitmap, so copies and shared streams must match exactly.
        try (InputStream in = activity.getAssets().open(folder + activity.getResources().getStringArray(photoFilesId)[position])) {
            return in.readAllBytes();
        }
    }

    private Activity open() {
        // setup takes the activity through create, start, resume and visible; idling then runs the
        // posted layout work so the grid's view holders exist.
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View cell(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so cell works
        // only for cells on screen.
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
        // Every thumbnail must be a laid-out child, which also means the whole grid fits on the
        // test screen.
        assertEquals(names.length, recycler.getChildCount());
        ImageView[] thumbnails = new ImageView[names.length];
        for (int i = 0; i < names.length; i++) {
            thumbnails[i] = thumbnail(activity, i);
        }
        showLoadedImages(thumbnails);
        for (int i = 0; i < names.length; i++) {
            assertShows(activity, folder + names[i], thumbnails[i]);
        }
        // Assumes cells 0 and 1 share a row, so the gap is one cell's right half plus the next
        // cell's left half. Example: at density 1.0 each half is round(2) = 2 px, so the gap is 4
        // px, which equals round(4 * 1.0).
        int gap = recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight();
        assertEquals(Math.round(4 * activity.getResources().getDisplayMetrics().density), gap);
    }

    @Test
    public void upArrowReturnsToLauncher() {
        Activity activity = open();
        // The display flag is checked separately because the click below is simulated through the
        // shadow.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // isFinishing confirms that the gallery closed itself rather than staying under
        // MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnThirdThumbnailShowsThirdPhoto() throws Exception {
        Activity activity = open();
        cell(activity, 2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Each gallery's viewer is the gallery's class name plus _Content, and the position
        // travels as index_position.
        assertEquals(gallery.getName() + "_Content", view.getComponent().getClassName());
        assertEquals(2, view.getIntExtra("index_position", -1));

        // The viewer is built from the captured intent so it reads the same extra the gallery
        // sent.
        Activity viewer = Robolectric.buildActivity(
                Class.forName(view.getComponent().getClassName()).asSubclass(Activity.class), view).setup().get();
        // PhotoViewer sets a bare ImageView as its content, so that view is the content frame's
        // first child.
        ImageView photo = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        showLoadedImages(photo);
        assertShows(viewer, folder + viewer.getResources().getStringArray(photoFilesId)[2], photo);
        // The viewer takes the gallery's title, not one of its own.
        assertEquals(activity.getString(titleId), viewer.getTitle().toString());
    }

    /** Long-presses the cell and chooses the menu item of the given group, as the context menu does. */
    private static void longPressAndChoose(Activity activity, View cell, int group) {
        // createContextMenu has the cell's own listener fill this menu, as a long press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        cell.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items are picked by group because the tests name actions by group id: 1 sets a
            // wallpaper and 3 shares.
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
        // Group 3 on the second cell opens a chooser that wraps an ACTION_SEND, whose stream is
        // read back below through the content resolver.
        longPressAndChoose(activity, cell(activity, 1), 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = activity.getContentResolver();
        // The type comes from the shared file's extension.
        assertEquals("image/jpeg", resolver.getType(stream));
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(photoBytes(activity, 1), in.readAllBytes());
        }
        // A path with no asset behind it must fail with FileNotFoundException, the form
        // openAssetFile gives.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://com.welvebex.evhellsing.provider.FileAssetProvider/" + folder + "missing.jpg")));
    }

    // Setting a wallpaper

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Opens the gallery with storage granted and no app to answer "Set as"; without the picker the
     * build is one before KitKat.
     */
    private Activity openWithNoSetAsApp(boolean picker) {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException unless a
        // registered activity matches, which leaves no app to answer Set as.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (!picker) {
            // Example: SDK_INT 18 fails the picker's >= 19 test but passes DeviceCapabilities' >=
            // 5 test, so a wallpaper can still be set, only without the picker.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        }
        return open();
    }

    private static String latestToast() {
        // Toasts are posted, so the looper is idled before the latest one is read; null means none
        // was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rationaleDialogAsksForStorageOnlyFromItsPositiveButton() {
        Activity activity = open();
        // With a rationale due, the long press shows the explanation dialog instead of asking at
        // once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        longPressAndChoose(activity, cell(activity, 0), 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Negative must dismiss without any permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second long press shows the dialog again, since the first one was dismissed.
        longPressAndChoose(activity, cell(activity, 0), 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Code 2 is the request code the activity's result handler answers to, as the next test
        // feeds it.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void permissionResultSetsTheLongPressedPhotoOnlyWhenGranted() throws Exception {
        Activity activity = open();
        // No rationale is due and nothing is granted, so the long press asks for storage directly.
        longPressAndChoose(activity, cell(activity, 1), 1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Cleared so that the null check below sees only what the results start.
        shadowOf(activity).clearNextStartedActivities();

        // A denied result must start nothing. The granted one below copies the second cell's photo
        // into Pictures/Anime Wallpaper and opens the Set as chooser.
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertArrayEquals(photoBytes(activity, 1), Files.readAllBytes(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anime Wallpaper/wallpaper.jpg").toPath()));
    }

    @Test
    public void grantedWallpaperIsCopiedUnderAFreeNameAndOfferedToSetAs() throws Exception {
        // Granted before open, so each long press copies without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity activity = open();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anime Wallpaper");
        // Three presses on the same photo give each copy the next free name, wallpaper.jpg then
        // wallpaper1.jpg then wallpaper2.jpg, so earlier copies are kept.
        for (String name : new String[] {"wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg"}) {
            longPressAndChoose(activity, cell(activity, 2), 1);
            File copy = new File(folder, name);
            assertArrayEquals(name, photoBytes(activity, 2), Files.readAllBytes(copy.toPath()));

            ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
            // The newest MediaStore insert must record the copy's absolute path in DATA.
            ContentValues row = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
            assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals("image/*", setAs.getType());
            // Set as gets a MediaStore images URI, not a file path, together with read and write
            // grants for the receiving app.
            assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
            int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            assertEquals(grants, setAs.getFlags() & grants);
        }
    }

    @Test
    public void withNoSetAsAppThePickerOpensWhereAvailable() {
        // A ResolveInfo registered for ACTION_SET_WALLPAPER lets the picker be started under
        // checkActivities; its package and class names only label it.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "launcher";
        picker.activityInfo.name = "launcher.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Activity activity = openWithNoSetAsApp(true);
        longPressAndChoose(activity, cell(activity, 0), 1);
        // SDK_INT is left unchanged here, so the picker counts as available and is opened instead
        // of setting the wallpaper directly.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = StoringWallpaperManager.class)
    public void withNoSetAsAppNorPickerTheWallpaperIsSetDirectlyAndConfirmedOnce() throws Exception {
        // Static, so it is reset here to keep another test's bytes from passing this one.
        StoringWallpaperManager.wallpaper = null;
        Activity activity = openWithNoSetAsApp(false);
        longPressAndChoose(activity, cell(activity, 3), 1);
        // The direct set must hand the device the fourth photo's exact bytes.
        assertArrayEquals(photoBytes(activity, 3), StoringWallpaperManager.wallpaper);

        // No toast yet: success is confirmed by the wallpaper-changed broadcast, not by the set
        // call.
        assertNull(latestToast());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), latestToast());
        // A second broadcast must not toast again, so the count stays at 1.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        latestToast();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void aRefusedDirectSetShowsTheFailureToast() {
        Activity activity = openWithNoSetAsApp(false);
        longPressAndChoose(activity, cell(activity, 0), 1);
        // A refused set toasts failure at once, and a later broadcast adds no success toast.
        assertEquals(activity.getString(R.string.failed_to_set_wallpaper), latestToast());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        latestToast();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Robolectric's own WallpaperManager shadow needs API 36 classes; these stand for the device.

    /** A device that takes every wallpaper and keeps its bytes. */
    @Implements(WallpaperManager.class)
    public static class StoringWallpaperManager {
        /**
         * Static so the test can read it without reaching the shadow instance.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            wallpaper = data.readAllBytes();
            // A non-zero return, as WallpaperManager gives for a wallpaper it set.
            return 1;
        }
    }

    /** A device that refuses every wallpaper. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager {
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Every set fails the way a device refusal reaches the app, as an IOException.
            throw new IOException("refused");
        }
    }
}
