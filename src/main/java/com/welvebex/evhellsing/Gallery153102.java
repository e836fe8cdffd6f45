package com.welvebex.evhellsing;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

/**
 * An activity that displays a photo index grid
 */
public class Gallery153102 extends AndromoActivity implements PhotoClickListener {
    int themeId = -1;

    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is initialised. It then governs the "set as wallpaper" menu
     * item and setAsWallpaper, while shareEnabled governs sharing.
     */
    private static boolean wallpaperEnabled =
            !DeviceCapabilities.isWallpaperDisabled();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter thumbnailAdapter;

    private int selectedPosition;
    private int lastSelected = -1;
    int permissionRequestCode;

    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();

    private static AndromoActivity.ActivityHelper navHelper = new AndromoActivity.ActivityHelper();
    private int thumbnailSize = 0;
    private int spanCount = 0;
    private int layoutMode = LinearLayoutManager.VERTICAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or
        // unregisterReceiver throws or the receiver outlives the activity.
        registerReceiver(wallpaperChangeReceiver, filter);
        // The theme id is only resolved when nothing has set it yet (-1).
        if(themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery153102_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {
            int screenWidth;
            int screenHeight;

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();

            // thumbnails take a third of the shorter screen side
            thumbnailSize = Math.min(screenWidth/3, screenHeight/3);
            // Worked example: on a 1000x1920 screen the thumbnail starts at min(333, 640) = 333,
            // and 1000 / 333 gives about 3.003, so spanCount is 3 before the round-up below.
            spanCount = (int)((double)screenWidth / (double)thumbnailSize);

            // If there is room on the screen to add one more item (i.e. going off the right
            // side), then we should do that to ensure every row is full.
            if (spanCount < ((double)screenWidth / (double)thumbnailSize)) {
                // Continuing the example, 3 < 3.003, so spanCount becomes 4 and the thumbnail is
                // resized to 1000 / 4 = 250. On a 1080-wide screen, 1080 / 360 is exactly 3.0, so
                // no column is added and thumbnails stay 360.
                spanCount = spanCount + 1;
            }

            // adjust thumbnail size to be the exact width of the screen
            thumbnailSize = screenWidth / spanCount;

            // The item count comes from a fixed resource array and each cell has a fixed size, so
            // the RecyclerView's size does not depend on its contents.
            recyclerView.setHasFixedSize(true);
            // Only VERTICAL, the initial value of layoutMode, gets a grid with spanCount columns
            // and the spacing decoration. HORIZONTAL and any other value get a plain
            // LinearLayoutManager.
            switch (layoutMode) {
                case LinearLayoutManager.HORIZONTAL:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LinearLayoutManager.VERTICAL:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            thumbnailAdapter = new ThumbnailAdapter(this, thumbnailSize, Gallery153102.this);
            if(layoutMode == LinearLayoutManager.VERTICAL) {
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(thumbnailAdapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery153102_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navHelper.hasReachableParent(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // A delayed ad load fills the same contentAdLayout used in onCreate.
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the one set for the wallpaper action, is handled here. Every other
        // code goes to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // grantResults can be empty when the request is interrupted, so the length check comes
        // before reading index 0. A denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(selectedPosition);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int pos = item.getItemId();
        // Items without a position fall through to the superclass.
        if (pos == AdapterView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }

        // The group id chooses the action and the item id carries the adapter position, as added
        // in ThumbnailHolder.onCreateContextMenu. Group 1 is only offered when wallpaperEnabled and
        // group 3 only when shareEnabled, and each case checks the same flag again.
        switch (item.getGroupId()) {
            case 1: // Set as wallpaper
                if(wallpaperEnabled) {
                    // The request code must stay 2 to match the check in
                    // onRequestPermissionsResult. The position is stored before the request
                    // because the result callback gets no position and reads selectedPosition
                    // instead.
                    permissionRequestCode = 2;
                    selectedPosition = pos;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message_text = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            ActivityCompat.requestPermissions(Gallery153102.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message_text)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                        } else {

                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {

                        // Permission has already been granted
                        setAsWallpaper(selectedPosition);
                    }
                }
                return true;

            case 2: // unused
                return true;

            case 3: // Share
                if(shareEnabled) {
                    Intent shareIntent = photoSendIntent(pos);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    private Intent photoSendIntent(int pos) {
        Intent result = null;

        // Sharing is gated by shareEnabled. With it off, or with no photo path, this returns
        // null and the caller starts nothing.
        if(!shareEnabled) {
            return result;
        }

        result = new Intent(Intent.ACTION_SEND);
        result.setType("image/jpeg");

        String photoPath = photoPath(pos);
        // The share stream is a content URI served by the app's FileAssetProvider, with the asset
        // path appended after the authority.
        if (photoPath != "") {

            // Shared through the app's FileAssetProvider
            result.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.welvebex.evhellsing.provider.FileAssetProvider/" + photoPath));
            // Wrapping the intent in a chooser makes the user pick the target app each time.
            result = Intent.createChooser(result, getString(R.string.share_using));
        } else {
            result = null;
        }

        return result;
    }

    private void setAsWallpaper(int pos) {
        if(!wallpaperEnabled) {
            return;
        }

        // On old platforms without "Set as" support, set the wallpaper directly
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperSupport.isPickerAvailable()) {
            String photoPath = photoPath(pos);
            if(photoPath != "") {
                try (InputStream in = getResources().getAssets().open(photoPath)) {
                    // The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
                    // broadcast it triggers can show the success toast. It is lowered again on
                    // IOException so a failed attempt never reports success.
                    wallpaperPending = true;
                    WallpaperManager.getInstance(this).setStream(in);
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        // Otherwise, use the "Set as" approach, which supports cropping
        else if (wallpaperEnabled)
        {
            Intent result = null;
            String photoPath = photoPath(pos);
            if (photoPath != "") {

                // Copy asset to the pictures folder
                Uri fileUri = saveToPictures(pos, wallpaperEnabled);

                // Convert the file URI into a content:// URI
                File file = new File(fileUri.getPath());
                String absolutePath = file.getAbsolutePath();
                String[] projection = { MediaStore.Images.Media._ID };

                // Match on the file path
                String selection = "_data=? ";
                String[] selectionArgs = new String[] { absolutePath };

                // Query for the ID of a media matching the file path
                Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                // Rows are matched on the _data column against the copied file's absolute path.
                // The first match's _ID is turned into a content URI under EXTERNAL_CONTENT_URI.
                if (cursor != null && cursor.moveToFirst()) {

                    // We found the ID, build the content URI of the media item
                    int idNumber = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(idNumber));

                } else if (file.exists()) {

                    // File exists but is not in MediaStore
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absolutePath);
                    // The media scan requested in saveToPictures is a broadcast and may not have
                    // run yet. In that case a MediaStore row is inserted directly so a content URI
                    // is still available.
                    fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                } else {

                    // File does not exist: the copy failed
                    fileUri = null;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (fileUri != null)
                {
                    result = new Intent(Intent.ACTION_ATTACH_DATA);
                    result.setDataAndType(fileUri, "image/*");
                    result.putExtra("mimeType", "image/*");
                    // The receiving app gets both read and write access to the content URI through
                    // these flags.
                    result.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(result, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // No "Set as" handler found, fall back to the app's own wallpaper support
                        // or to the WallpaperManager
                        if (WallpaperSupport.isPickerAvailable()) {
                            WallpaperSupport.open(this);
                        } else {
                            try {
                                if(photoPath != "") {
                                    try (InputStream in = getResources().getAssets().open(photoPath)) {
                                        wallpaperPending = true;
                                        WallpaperManager.getInstance(this).setStream(in);
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // no wallpaper manager
                            }
                        }
                    }
                }
            }
        }
    }

    // Return asset path of the photo at index pos, or "" if there is none
    private String photoPath(int pos) {
        String[] photoNames = getResources().getStringArray(R.array.Gallery153102_photo_files);
        String folder = null;
        if(!"".equals(photoNames[pos])) {
            // This folder must stay identical to the one in ThumbnailAdapter.onBindViewHolder.
            // Positions come from the adapter, which reads Gallery153102_photo_index_files, so
            // that array and Gallery153102_photo_files must have the same length and order.
            folder = "Gallery153102/gallery_802321_611001_153102/";
        } else {
            return "";
        }
        return folder + photoNames[pos];
    }

    /**
     * Copies a file from the assets to the pictures directory.
     *
     * @param pos index of photo to be copied
     * @return the file URI of the copied file
     */
    private Uri saveToPictures(int pos, boolean setAsWallpaper) {
        String photoPath = photoPath(pos);

        if (photoPath == "") {
            return null;
        }

        Uri sourceUri = Uri.parse(photoPath);
        if (sourceUri == null) {
            return null;
        }

        File destinationFile = null;
        String sourcePathSegment = sourceUri.getLastPathSegment();

        // Convert sourcePathSegment to a default destination filename and extension
        String destinationBaseName = sourcePathSegment;
        // The extension is everything from the last dot onward. For "photo.png" it is ".png".
        String destinationExtension = sourcePathSegment.substring(sourcePathSegment.lastIndexOf("."));
        final String WALLPAPER_NAME = "wallpaper";

        if (setAsWallpaper) {
            if (sourcePathSegment == null || "".equals(sourcePathSegment)) {
                destinationBaseName = WALLPAPER_NAME;
                destinationExtension = ".jpg";

            } else {
                // When setting a wallpaper the base name is always "wallpaper", keeping only the
                // source extension. "x.png" becomes "wallpaper.png", or "wallpaper1.png" if that
                // name is already taken.
                destinationExtension = sourcePathSegment.substring(sourcePathSegment.lastIndexOf("."));
                destinationBaseName = WALLPAPER_NAME;
            }
        } else { // SAVE INSTEAD OF SET AS WALLPAPER
            if (sourcePathSegment == null || "".equals(sourcePathSegment)) {
                destinationBaseName = "image";
                destinationExtension = ".jpg";
            }
        }

        // Set pictures directory based on platform
        File picturesPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Anime Wallpaper");
        } else {
            picturesPath = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Pictures" +
                    File.separator + "Anime Wallpaper");
        }
        // mkdirs creates any missing parent folders. Its result is not checked, and the copy later
        // fails with IOException if the folder is still missing.
        if(!picturesPath.exists()) {
            picturesPath.mkdirs();
        }

        // Assemble path and return uri before creating  the file, in case the file is not
        // successfully created
        String path = picturesPath.getAbsolutePath();
        if (path != null) {
            path = uniqueFilePath(path, destinationBaseName, destinationExtension); // Detects conflict
        }
        Uri result = null;
        if (path != null) {
            result = Uri.parse(path);
            if (result != null) {
                destinationFile = new File (result.getPath());
            }
        }

        if (destinationFile != null) {
            AssetFileDescriptor sourceAsset;
            try {
                sourceAsset = getResources().getAssets().openFd(photoPath);
                copyAssetToFile(sourceAsset, destinationFile);
                // The scan broadcast is sent only after a successful copy. If the copy throws, the
                // stack trace is printed, any partial copy is deleted and the URI is still returned,
                // naming no file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            } catch (IOException e) {
                e.printStackTrace();
                destinationFile.delete();
            }
        }

        return result;
    }

    /**
     * Finds a file path that does not conflict with an existing file.
     * @param dirPath The directory where the file is to be saved
     * @param filename The filename without file extension
     * @param fileExtension The file extension for the filename
     * @return a file:// URI string of a file that does not conflict with an existing file
     */
    private static String uniqueFilePath(String dirPath, String filename, String fileExtension) {
        String result = "file://";
        int counter = 0;
        String fileName = filename + fileExtension;
        File directory = new File(dirPath);
        File file = new File(directory, fileName);

        // The counter is added before the extension. With "wallpaper" and ".jpg", the names tried
        // are wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and so on, until one does not exist.
        // The check and the later write are separate steps.
        while (file.exists()) {
            counter++;
            fileName = filename + counter + fileExtension;
            file = new File(directory, fileName);
        }

        result += dirPath + File.separator + fileName;
        return result;
    }

    private static void copyAssetToFile(AssetFileDescriptor src, File destFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks until read returns -1. Any IOException is printed and then
            // rethrown so saveToPictures sees the failure.
            byte[] buffer = new byte[8192];
            int len;
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            throw ioException;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
                throw ioException;
            }
        }

    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change this activity started shows the toast. Clearing the flag means later
            // wallpaper changes made elsewhere stay silent until the next attempt sets it again.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        private PhotoClickListener clickListener;
        Resources resources;
        String[] photoNames;
        // Create an index array file in resources and include R. prefix without extension
        int photoIndexArrayId = R.array.Gallery153102_photo_index_files;

        private int thumbnailSize;

        private final LayoutInflater inflater;

        public ThumbnailAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);

            resources = context.getResources();
            photoNames = resources.getStringArray(photoIndexArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        /**
         * @param holder The ThumbnailHolder that should be updated to represent the contents of the
         * item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) {
                return; // nothing to do
            }

            // Start loading a thumbnail image
            String photoName = photoNames[position];
            String folder = "Gallery153102/gallery_802321_611001_153102/";
            String wallpaperId = folder + photoName;
            ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailHolder.thumbnail, wallpaperId);
            // The tag ties the view to wallpaperId while imageLoadTask loads it. When loadDrawable
            // already returns a drawable, the image is set at once and the tag is cleared.
            thumbnailHolder.thumbnail.setTag(wallpaperId); // store the id of the wallpaper that we want the image to be associated with

            // Check whether the image has already been loaded
            BitmapDrawable backgroundDrawable = imageLoader.loadDrawable(wallpaperId, imageLoadTask);

            if (backgroundDrawable != null) {
                thumbnailHolder.thumbnail.setImageDrawable(backgroundDrawable);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        /**
         * Creates new views (invoked by the layout manager)
         * @param parent
         * @param viewType
         * @return ThumbnailHolder inflated with a view from a predefined layout
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // set the view's size, margins, paddings and layout parameters
            return new ThumbnailHolder(itemView, thumbnailSize, clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);

                this.clickListener = listener;
                itemView.setOnClickListener(this);
                // A long-press menu is only registered when at least one of the two actions is
                // enabled, so otherwise no empty menu can appear.
                if(wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is forced to a square of thumbnailSize.
                    // LinearLayout.LayoutParams are used, so the thumbnail's parent in
                    // index_grid_entry is taken to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            /**
             * Launch photo viewer based on selected index item
             * @param view
             */
            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    final int pos = getAdapterPosition();
                    clickListener.openPhoto(pos);
                }
            }

            /**
             * Override to inflate custom context menu
             * @param menu
             * @param v
             * @param menuInfo
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                final int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(wallpaperEnabled) {
                    // The item id is set to the adapter position, which onContextItemSelected
                    // reads back through getItemId.
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if(shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public final void openPhoto(int position) {
        try {
            // The content activity is looked up by name at run time. If the class is missing, the
            // tap does nothing.
            Class theClass = Class.forName("com.welvebex.evhellsing.Gallery153102_Content");
            Intent myIntent = new Intent(Gallery153102.this, theClass);
            // CLEAR_TOP reuses an existing Gallery153102_Content instance in the task instead of
            // stacking another. The tapped index is passed as "index_position".
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.putExtra("index_position", position);
            Navigator.start(Gallery153102.this, myIntent);
        } catch (ClassNotFoundException e) {
        }
    }
}
