/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open, share or set a
 * photo as wallpaper. onCreate registers WallpaperReceiver, sizes square cells from the display
 * and attaches PhotoAdapter, whose view holders open a detail activity on tap and build a context
 * menu on long press. onContextItemSelected turns the menu choice into either a share intent
 * through a content provider or the wallpaper flow. The wallpaper flow runs through a storage
 * permission request, exportPhoto and setAsWallpaper. The wallpaperPending flag is shared between
 * the wallpaper setters and the receiver, and selectedPosition carries the chosen photo across the
 * asynchronous permission request.
 */
package com.mivorio.dev542273.app638896;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Most lifecycle and menu overrides below only delegate to the superclass; the real work is in
 * onCreate, the context menu handler and the export and wallpaper helpers.
 */
public class Gallery96118 extends MivorioActivity {


    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before a storage permission request; the rationale dialog passes it to
     * requestPermissions so the result arrives under the same code that onRequestPermissionsResult
     * handles.
     */
    int pendingRequestCode;
    Gallery96118.PhotoAdapter photoAdapter;
    /**
     * -1 marks the theme as not yet resolved; onCreate asks ThemeResolver only in that case.
     */
    int themeId = -1;
    private int lastIndex = -1;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu item, the menu
     * handler and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceChecks.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Set to true just before a WallpaperManager.setStream call and cleared on IOException or by
     * WallpaperReceiver after it shows its toast, so the success toast appears only for a
     * wallpaper change this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which is why it
     * is held in a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both this and columnCount are computed in onCreate before the adapter is attached, because
     * PhotoViewHolder reads thumbnailSize when it sizes each cell.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    // Parent activity compatibility check.
    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Maps a list position to an asset path through the photo_files array; an empty entry means no
     * photo for that position.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery96118_photo_files);

        // Callers test the result with != "", a reference comparison that matches here because the
        // empty case returns this same interned literal.
        String path = "";

        if (!"".equals(photoFiles[position])) {
            path = "Gallery96118/gallery_638896_542273_96118/" + photoFiles[position];
        }

        return path;
    }

    /**
     * Copies one asset into a subfolder of the public Pictures directory under a name that does
     * not clash, then asks the media scanner to index it. With setWallpaper true, the base name
     * becomes "wallpaper" and the extension is kept, so "rose.png" is saved as wallpaper.png, or
     * wallpaper1.png if that already exists.
     */
    private Uri exportPhoto(int index, boolean setWallpaper) {
        Uri exportUri = null;
        String srcPath = getPhotoAssetPath(index);
        if (srcPath != "") {
            Uri srcUri = Uri.parse(srcPath);
            if (srcUri != null) {
                String fileExt = "";
                String fileName = srcUri.getLastPathSegment();
                // The extension keeps its dot and starts at the last one, so "a.b.jpg" gives
                // ".jpg".
                int offset = fileName.lastIndexOf(".");
                fileExt = fileName.substring(offset);

                if (setWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        offset = fileName.lastIndexOf(".");
                        fileExt = fileName.substring(offset);
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File dstFolder;
                // getExternalStoragePublicDirectory exists only from Froyo on, so older releases
                // build the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dstFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Long Nails");
                } else {
                    dstFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Long Nails");
                }

                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream fails with an IOException, which the catch below handles.
                if (!dstFolder.exists()) {
                    dstFolder.mkdirs();
                }

                File dstFile = null;

                String exportDstPath = dstFolder.getAbsolutePath();
                if (exportDstPath != null) {
                    exportDstPath = buildUniqueFileUri(exportDstPath, fileName, fileExt);
                }
                if (exportDstPath != null) {
                    exportUri = Uri.parse(exportDstPath);
                    if (exportUri != null) {
                        dstFile = new File(exportUri.getPath());
                    }
                }

                if (dstFile != null) {
                    try {
                        AssetFileDescriptor afd = this.getResources().getAssets().openFd(srcPath);
                        copyAssetToFile(afd, dstFile);

                        // The scan broadcast lets MediaStore index the new file; setAsWallpaper
                        // does not depend on this because it inserts the row itself when its query
                        // finds nothing.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial copy is removed so a failed export leaves no broken image
                        // behind in the gallery folder.
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // exportUri is assigned before the copy. So the URI is returned even when the copy throws;
        // the partial copy is then removed, and setAsWallpaper finds no file to offer.
        return exportUri;
    }

    /**
     * Tries the plain name first, then appends 1, 2, 3… before the extension until no file exists:
     * wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg. The name is only chosen here; the file is
     * created later by the copy.
     */
    private static String buildUniqueFileUri(String folder, String fileName, String fileExt) {
        String name = fileName + fileExt;
        File file = new File(folder, name);
        int counter = 0;
        while (file.exists()) {
            counter++;
            name = fileName + counter + fileExt;
            file = new File(folder, name);
        }
        return "file://" + folder + File.separator + name;
    }

    /**
     * Streams the asset into the destination in 8 KB chunks. Errors are logged and rethrown so
     * exportPhoto's catch can delete the file and show the toast. Closing the buffered output also
     * flushes its last chunk, so a failure there propagates too.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException {
        byte[] buff = new byte[8192];
        BufferedInputStream src = null;
        BufferedOutputStream dstStream = null;
        try {
            src = new BufferedInputStream(afd.createInputStream());
            dstStream = new BufferedOutputStream(new FileOutputStream(dst));
            int count;
            while ((count = src.read(buff)) != -1) {
                dstStream.write(buff, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // close src & dst
            try {
                if (src != null) {
                    src.close();
                }
                if (dstStream != null) {
                    dstStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Holds the adapter position chosen in the context menu so it is still known when the
     * permission result comes back asynchronously.
     */
    private int selectedPosition;


    /**
     * Takes one of two routes. Before Gingerbread, when set-as is not supported, the asset is
     * streamed straight into WallpaperManager. Otherwise the photo is exported and a MediaStore
     * content URI for it is found or inserted. That URI is then offered through an
     * ACTION_ATTACH_DATA chooser, and when that is not possible a WallpaperHelper fallback screen
     * or a direct setStream is used.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs()) {
                String srcPath = getPhotoAssetPath(index);
                if (srcPath != "") {
                    try {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it set and the receiver shows the success toast.
                        wallpaperPending = true;
                        try (InputStream wallpaperStream = this.getResources().getAssets().open(srcPath)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(wallpaperStream);
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    Uri exportUri = null;
                    String srcPath = getPhotoAssetPath(index);
                    if (srcPath != "") {
                        // wallpaperEnabled is true inside this branch, so the exported copy is
                        // named "wallpaper".
                        exportUri = exportPhoto(index, wallpaperEnabled);

                        File wallPaper = new File(exportUri.getPath());
                        String newPath = wallPaper.getAbsolutePath();
                        Uri uri = null;
                        // Check the content provider for the image and get back its content URI in this case.
                        Cursor c = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{newPath}, null);
                        // The lookup matches on the DATA column, which holds the absolute file
                        // path, so a file that was already scanned reuses its existing row.
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (wallPaper.exists()) {
                            // Image isn't in the content provider so insert it in the content provider and get back its URI in this case.
                            ContentValues values = new ContentValues();
                            // Only the path is supplied; the new row's id comes back as the
                            // content URI.
                            values.put(MediaStore.Images.Media.DATA, newPath);

                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        // uri stays null when MediaStore has no row and the file does not exist,
                        // as after a failed copy; then no chooser is started and exportPhoto's
                        // toast is the only feedback.
                        if (uri != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(uri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                // The system chooser starts even when no app takes the image.
                                if (!WallpaperHelper.supportsSetAs()) {
                                    // Throwing here sends the unsupported case into the same catch
                                    // as a real missing activity, so both share one fallback path.
                                    throw new ActivityNotFoundException();
                                }
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // A helper-provided fallback takes priority; only without one is
                                // the asset written directly as wallpaper.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // Fall back to setting the wallpaper directly.
                                    try {
                                        if (srcPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                try (InputStream wallpaperStream = this.getResources().getAssets().open(srcPath)) {
                                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                    wallpaperManager.setStream(wallpaperStream);
                                                }
                                            } catch (IOException io) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                        // Silently ignored.
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The menu item id carries the adapter position and the group id picks the action: group 1 is
     * wallpaper and group 3 is share. Group 2 is consumed with no action, and any other group goes
     * to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = false;

        // Handle the context menu action for a valid photo index.

        if (id != RecyclerView.NO_POSITION) {
            // Reached only when the id is a real position; NO_POSITION (-1), from a holder that is
            // no longer bound, goes to the superclass.
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before the permission check so the asynchronous
                        // grant can resume with the same request code and photo.
                        pendingRequestCode = 2;
                        selectedPosition = id;
                        // Storage write access is needed because exportPhoto writes into the
                        // public Pictures folder.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.

                                String msg = this.getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        // Only the positive button requests the permission. It
                                        // passes pendingRequestCode (2), so the result reaches the
                                        // case 2 branch of onRequestPermissionsResult.
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery96118.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }
                                };

                                // Both buttons share one listener, and only the positive one
                                // triggers the request; cancelling leaves the wallpaper unset with
                                // no further message.
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper flow runs at once.
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            // Sharing writes no file: the asset path becomes the path of a content
                            // URI under the app's provider authority. For that reason no storage
                            // permission is requested on this branch.
                            String shareFilePath = getPhotoAssetPath(id);
                            if (shareFilePath != "") {
                                Uri uri = Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/" + shareFilePath);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                // An empty array entry leaves nothing to share, so no activity is
                                // started.
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the receiver that onCreate registered; the two calls must stay paired.
     */
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * 1 selects a grid with columnCount columns; 0 or any other value selects a vertical list, and
     * only the grid gets the spacing decoration.
     */
    private int layoutMode = 1;

    /**
     * Code 2 matches both request paths in onContextItemSelected. On a grant, the flow resumes
     * with the stored selectedPosition; an empty result array or a denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before any wallpaper action can start, so the first change
        // already gets its toast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery96118_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Sizes are derived from a third of the shorter side. On a 1080×1920 display, min(360,
            // 640) = 360, 1080/360 = 3 columns and cells of 1080/3 = 360. On a 1920×1080 display
            // the base size is 360, 1920/360 truncates to 5, and since 5 < 5.33 the count rounds
            // up to 6, giving 1920/6 = 320. Rounding up keeps cells no wider than the base size
            // while their total width still fills the screen.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            // Tells the RecyclerView that item changes do not alter its own size, so it can skip
            // relayout of itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this);

            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(photoAdapter);

        }

        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Fires on every wallpaper change while registered, including changes made by other apps, but
     * toasts only while wallpaperPending is set.
     */
    private class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // toast confirming wallpaper was set
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                // reset wallpaper flag
                wallpaperPending = false;
            }

        }

    }

    /**
     * The item count comes from the photo_index_files array, while export and share read
     * photo_files at the same position, so the two arrays must line up entry by entry.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        private Context context;

        private ImageLoader imageCache = null;

        int arrayResId = R.array.Gallery96118_photo_index_files;

        Resources resources = getResources();

        /**
         * Field initializers run when the adapter is constructed and read resources through the
         * enclosing activity.
         */
        String[] photoFiles = resources.getStringArray(arrayResId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.getInstance(context);
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null) {

                final ImageView imageView = viewHolder.thumbnail;

                if (imageView != null) {

                    // Uses the same folder prefix as getPhotoAssetPath, but without its
                    // empty-entry check.
                    String path = "Gallery96118/gallery_638896_542273_96118/" + photoFiles[position];

                    ImageLoadTask task = new ImageLoadTask(imageView, path);

                    // The tag records which path the view is waiting for; it is cleared when a
                    // cached drawable is applied right away.
                    imageView.setTag(path);

                    // A non-null result is a cached drawable and is shown at once; on null,
                    // nothing more is done here and the task holds the view and path.
                    BitmapDrawable image = imageCache.loadDrawable(path, task);

                    if (image != null) {
                        imageView.setImageDrawable(image);
                        imageView.setTag(null);
                    }

                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v);
        }


        /**
         * Tapping a cell opens the detail activity. The context menu listener is installed only
         * when at least one of wallpaper or share is enabled.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View rowView) {
                super(rowView);

                rowView.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    rowView.setOnCreateContextMenuListener(this);
                }

                // Get the thumbnail view for this row.
                thumbnail = rowView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every cell is the square thumbnailSize computed in onCreate, which makes the
                    // grid columns fill the display width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View rowView) {
                // The position may be NO_POSITION (-1) if the holder has just been unbound, and it
                // is passed on unchanged.
                int index = this.getAdapterPosition();
                try {
                    String className = "com.mivorio.dev542273.app638896.Gallery96118_Content";
                    // The detail activity is looked up by name; if the class cannot be found, the
                    // tap does nothing. CLEAR_TOP returns to an existing instance of it instead of
                    // stacking a new one.
                    Class<?> cls = Class.forName(className);
                    Intent intent = new Intent(Gallery96118.this, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    IntentLauncher.launch(Gallery96118.this, intent);
                } catch (ClassNotFoundException cnfe) {
                    // Ignored.
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int index = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group ids 1 and 3 match the switch cases in onContextItemSelected, and
                    // the item id carries the position that handler reads back.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

        }

    }

}
