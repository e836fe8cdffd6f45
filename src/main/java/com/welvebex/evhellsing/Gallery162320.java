package com.welvebex.evhellsing;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery162320 extends AndromoActivity implements PhotoClickListener {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    int permissionRequestCode;
    // Whether setting wallpapers is supported in this build
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    /**
     * Static, so the value is shared by every instance and by the static adapter classes.
     */
    private static boolean canShare = true;
    /**
     * Set before a permission prompt and read again in onRequestPermissionsResult.
     */
    private int pendingPosition;                                      // Used temporarily to keep track of position during runtime permission prompt
    int themeId = -1;                                                   // For keeping track of theme changes

    // Static helper used to check whether the parent activity is reachable
    private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();

    /**
     * Copies the photo at the given index to public storage and returns the file Uri of the copy.
     * When useWallpaperName is true, the copy is named "wallpaper" with the original extension.
     */
    private Uri prepareWallpaperUri(int index, boolean useWallpaperName) {
        Uri result = null;
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            Uri input = Uri.parse(photoPath);
            if (input != null) {
                String basefile = input.getLastPathSegment();
                // The extension keeps its dot, e.g. "hellsing.png" gives ".png".
                String extension = basefile.substring(basefile.lastIndexOf("."));
                // When true, the base name becomes "wallpaper" and the original extension is kept,
                // e.g. "hellsing.png" becomes "wallpaper.png" or "wallpaper1.png".
                if (useWallpaperName) {
                    if (basefile != null && !"".equals(basefile)) {
                        extension = basefile.substring(basefile.lastIndexOf("."));
                        basefile = "wallpaper";
                    } else {
                        basefile = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (basefile == null || "".equals(basefile)) {
                    // Fall back to a default file name
                    basefile = "image";
                    extension = ".jpg";
                }
                File storageDir = null;

                // Calculate the storage path based on operating system API level
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Copies go to an "Anime Wallpaper" folder under the public Pictures
                    // directory, so they stay visible to other apps and the gallery.
                    storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anime Wallpaper");
                } else {
                    storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Anime Wallpaper");
                }
                if (!storageDir.exists()) { storageDir.mkdirs(); }
                String storagePath = storageDir.getAbsolutePath();
                // Get a unique filename if the file already exists
                if (storagePath != null) {
                    storagePath = buildUniqueFilePath(storagePath, basefile, extension);
                }
                result = null;
                File file = null;
                // Resolve the destination file
                if (storagePath != null) {
                    Uri storageUri = Uri.parse(storagePath);
                    if (storageUri != null) {
                        result = storageUri;
                        file = new File(result.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // Copy from the packaged asset
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file);

                        // Scan the file so it shows up in MediaStore
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                result));
                    } catch (IOException e) {
                        // setAsWallpaper informs the user when it finds no file
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        }
        // The Uri is returned even when the copy throws, and any partial copy is deleted, so the
        // file it names may not exist. The caller checks imageFile.exists() before inserting it
        // into MediaStore.
        return result;
    }

    // Indicates the current theme - for checking for theme changes
    private int currentTheme = -1;

    /**
     * Finds the first non-existent filename in a prospective directory
     */
    private static String buildUniqueFilePath(String basePath, String baseName, String extension) {
        String finalName = baseName + extension;
        File file = new File(basePath, finalName);
        int suffix = 0;
        // Probe "wallpaper.jpg", then "wallpaper1.jpg", "wallpaper2.jpg" and so on until a name is
        // free. Existing copies are never overwritten.
        while(file.exists()) {
            suffix++;
            finalName = baseName + suffix + extension;
            file = new File(basePath, finalName);
        }
        return "file://" + basePath + File.separator + finalName;
    }

    /**
     * Copies an asset to a given File
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int read = 0;
            // Copy in 8 KB chunks until end of stream. Only the bytes actually read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The trace is printed, then the exception is rethrown so prepareWallpaperUri skips
            // the scan broadcast.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output flushes its last partial chunk to the file.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Get the path to this photo
     * @param position
     * @return the path to the photo (String) or the empty String if it doesn't exist
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        // Gallery positions come from the adapter's photo_index_files array but index this
        // photo_files array, so both arrays must keep the same order and length.
        String[] wallpaperFiles = getResources().getStringArray(R.array.Gallery162320_photo_files);
        if (!"".equals(wallpaperFiles[position])) {
            photoPath = "Gallery162320" + "/" + "gallery_802321_611001_162320" + "/" + wallpaperFiles[position];
        } else {
            photoPath = "";
        }
        return photoPath;
    }

    private int thumbnailSize = 0;                                  // Holds the size to use for each thumbnail in the gallery
    private int columnCount = 0;                                    // Holds the number of columns in the grid
    private int layoutMode = LinearLayoutManager.VERTICAL;          // Holds the layout mode set at compilation

    // Set while a wallpaper change started by this activity is pending
    private boolean wallpaperPending = false;

    /**
     * Sets a wallpaper as the device background image
     * @param index
     */
    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            // Below API 9, set the wallpaper directly unless WallpaperSupport provides a picker
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isPickerAvailable()) {
                // Use WallpaperManager to set the background image
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try (InputStream stream = getResources().getAssets().open(photoPath)) {
                        // Set before setStream so WallpaperReceiver can confirm the change; a
                        // failure clears it again.
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(stream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (canSetWallpaper) {
                // Hand the image to a "set as" chooser
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // Prepare the image as a wallpaper
                    Uri imageUri = prepareWallpaperUri(index, canSetWallpaper);
                    File imageFile = new File(imageUri.getPath());
                    String imagePath = imageFile.getAbsolutePath();
                    // Look up the copied file in MediaStore by its file path. A content Uri is
                    // needed for ACTION_ATTACH_DATA.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] {imagePath}, null);

                    Uri content = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // For example, id 42 gives EXTERNAL_CONTENT_URI + "/42".
                        content = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, imagePath);
                            content = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            content = null;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (cursor != null) { cursor.close(); }
                    if (content != null) {
                        Intent wpIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wpIntent.setDataAndType(content, "image/*");
                        wpIntent.putExtra("mimeType", "image/*");
                        // Lets whichever app handles the chooser open the content Uri.
                        wpIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // If the user has more than one activity capable of setting a wallpaper, use a chooser
                        Intent chooserIntent = Intent.createChooser(wpIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException anfe) {
                            // Fall back to the legacy way of setting the wallpaper
                            if (WallpaperSupport.isPickerAvailable()) {
                                WallpaperSupport.open(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try (InputStream stream = getResources().getAssets().open(photoPath)) {
                                            wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(stream);
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // No legacy method available for setting the wallpaper
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle when a user clicks on an item in the gallery
     * @param position
     */
    @Override
    public final void openPhoto(int position) {
        /**
         * Launches the intent to view a photo
         */
		try { 
        // The detail activity is found by name: this class name plus "_Content". If that class
        // does not exist, the click does nothing.
        Class contentActivity = Class.forName("com.welvebex.evhellsing.Gallery162320" + "_Content");
        Intent intent = new Intent(this, contentActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail activity must read the position under this same key.
        intent.putExtra("index_position", position);
        Navigator.start(this, intent);
		} catch (ClassNotFoundException cnfe) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery162320_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns the class names of the parent activities
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.hasReachableParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // An id of -1 is not a gallery position, so it goes straight to the superclass.
            case AdapterView.INVALID_POSITION:
                return super.onContextItemSelected(item);
        }
        // The menu item id is the adapter position, and the group id picks the action. Both are
        // set in ThumbnailHolder.onCreateContextMenu.
        int index = item.getItemId();
        switch (item.getGroupId()) {
            case 3:
                // Share
                if (canShare) {
                    Intent shareIntent = null;
                    if (canShare) {
                        // Set up the Intent to share a photo
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // Set the photo Uri on the Intent - beware, this if-block contains the
                        // code for finding the right image file to share
                        String photoPath = getPhotoPath(index);
                        if (photoPath != "") {
                            // The asset path is appended to the FileAssetProvider authority, so
                            // sharing needs no storage copy and no storage permission.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.welvebex.evhellsing.provider.FileAssetProvider/" + photoPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;

            case 1:
                if (canSetWallpaper) {
                    // Request code 2 must match the case in onRequestPermissionsResult. The
                    // position is stored because the grant arrives in a later callback.
                    permissionRequestCode = 2;
                    pendingPosition = index;
                    // Check for permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // If denied, prompt user to provide permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user asynchronously, then prompt the user when they dismiss the info dialog
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // The same listener serves both dialog buttons, so only the
                                    // positive button goes on to the permission request.
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    // Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(Gallery162320.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                            return true;
                        } else {
                            // No explanation needed, prompt the user
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            return true;
                        }
                    } else {
                        // Permission already granted, set the wallpaper as normal
                        setAsWallpaper(index);
                    }
                }
                return true;

            case 2:
                break;

            case 0:
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        /*
        Register the wallpaper changed listener
         */
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every create and unregistered in onDestroy. The two calls must stay
        // paired.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Find what gallery theme we're using
        if (themeId == -1) {
            // -1 marks the theme as not yet resolved, so it is looked up only once per instance.
            themeId = ThemeResolver.getThemeId(this);
        }

        // Set up the interface
        setToolbarTitle(R.string.Gallery162320_activity_title);

        // Find views
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Thumbnails start at a third of the shorter screen side, e.g. 1000x1800 gives
            // min(333, 600) = 333.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Round the column count up when the width doesn't divide evenly: 1000 / 333 = 3 but 3
            // < 3.003, so 4 columns. An even split such as 1080 / 360 = 3.0 keeps 3.
            if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                columnCount += 1;
            }
            // Shrink the thumbnail so the columns fill the width exactly, e.g. 1000 / 4 = 250.
            // Columns times size never exceeds the width.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case LinearLayoutManager.HORIZONTAL:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LinearLayoutManager.VERTICAL:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == LinearLayoutManager.VERTICAL) {
                // The 4.0F spacing applies only to the grid layout (VERTICAL).
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Initialize the content ad if it hasn't already been initialized
        AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Initialize the content ad if it hasn't already been initialized
        AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);                      // Clean up the receiver
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handler for the runtime permission prompts found in API 23+ (Marshmallow)
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On denial or a cancelled prompt nothing happens, and pendingPosition keeps its last
            // value.
            case 2:
                // If the request is canceled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted - set the wallpaper
                    setAsWallpaper(pendingPosition);
                }
                break;

            // Handle other permission requests here
            case 0:
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets the layout for this activity
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * A {@link RecyclerView.Adapter} that provides thumbnails to the gallery grid
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        // Loads and caches thumbnail drawables
        private ImageLoader imageLoader = null;
        String[] photoFiles;

        // Resources used to find file names and drawables
        Resources resources;

        // Resource ID of the thumbnail file list
        int fileListResId = R.array.Gallery162320_photo_index_files;
        private PhotoClickListener clickListener;

        // Presentation properties
        private int thumbSize;

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            // The item count comes from this thumbnail list, and each position is reused as an
            // index into Gallery162320_photo_files. The two arrays must line up one to one.
            this.photoFiles = resources.getStringArray(fileListResId);
            this.thumbSize = size;
            this.clickListener = listener;
        }

        private final LayoutInflater inflater;

        /**
         * Get the total number of wallpapers, based on the file array size
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder viewToBind = ((ThumbnailHolder) holder);
            if (viewToBind != null) {
                if (viewToBind.thumbnail != null) {
                    String asset = "Gallery162320" + "/" + "gallery_802321_611001_162320" + "/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(viewToBind.thumbnail, asset);
                    // The tag is set before loadDrawable and cleared only when a drawable comes
                    // back at once. A non-null tag means this asset was not returned right away.
                    viewToBind.thumbnail.setTag(asset);
                    BitmapDrawable image = imageLoader.loadDrawable(asset, task);
                    if (image != null) {
                        viewToBind.thumbnail.setImageDrawable(image);
                        viewToBind.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, clickListener);
        }

        /**
         * Holds a thumbnail image
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View view, int size, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The long-press menu is attached only when it would have at least one entry.
                if (canSetWallpaper || canShare) { view.setOnCreateContextMenuListener(this); }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square thumbnails sized from the width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.openPhoto(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Group 1 (wallpaper) and group 3 (share) must match the cases in
                // onContextItemSelected. The item id carries the position.
                if (canSetWallpaper) { menu.add(1, index, 0, R.string.photo_context_menu_wallpaper); }
                if (canShare) { menu.add(3, index, 0, R.string.photo_context_menu_share); }
            }
        }
    }

    /**
     * Detects when the wallpaper has been changed and confirms a pending wallpaper change to the user
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the direct WallpaperManager paths set this flag. A wallpaper set through the
            // chooser or by another app shows no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
