/*
 * Shows a scrolling grid of photo thumbnails read from the app's assets, opens a detail activity
 * when a cell is tapped, and offers long-press actions to set a photo as wallpaper or share it.
 * onCreate sizes square thumbnails from the display width and builds the layout manager, then
 * attaches a PhotoAdapter that loads each cell through a shared ImageLoader. Context-menu entries
 * carry the adapter position as their item id and the action as their group id, and
 * onContextItemSelected dispatches on the group. The wallpaper action may first ask for
 * WRITE_EXTERNAL_STORAGE, with pendingItemId carrying the position into
 * onRequestPermissionsResult. setAsWallpaper either copies the asset to external storage and
 * offers it to the system chooser, or streams it straight into WallpaperManager, and the
 * wallpaperPending flag is shared with a broadcast receiver that reports success.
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

public class Gallery96115 extends MivorioActivity {
    
    /**
     * Static, so one checker serves every instance of this activity; isParentReachable consults
     * it.
     */
    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();
   
    /**
     * Created in onCreate only after thumbnailSize is known, because every ThumbnailHolder it
     * creates reads that size.
     */
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * -1 marks the theme as unresolved, so onCreate resolves it only once per instance.
     */
    int themeId = -1;

    private int lastSelectedIndex = -1;
    /**
     * Fixed when the instance is built; when false, neither the wallpaper menu entry nor the
     * context-menu listener for it is set up.
     */
    private boolean wallpaperEnabled = !DeviceChecks.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    
    // For setting the wallpaper.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the receiver
     * reports the change, so the success toast only follows a write this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Adapter position saved while a permission request is in flight, so the wallpaper can be set
     * for the right photo when the result arrives.
     */
    private int pendingItemId;
    /**
     * Request code handed to requestPermissions; the value 2 set for the wallpaper action is the
     * one onRequestPermissionsResult matches.
     */
    int permissionRequestCode;
    
    /**
     * Side of a square thumbnail in pixels; stays 0 until onCreate computes it from the display.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Read by both switches in onCreate, which pick the layout manager and whether grid spacing is
     * added.
     */
    private int layoutMode = 1; // 0 = list, 1 = grid
    
    /**
     * ViewHolder for the grid items.
     */
    public final class ThumbnailHolder extends RecyclerView.ViewHolder 
        implements View.OnClickListener, View.OnCreateContextMenuListener {

        ImageView thumbnail = null;
        
        /**
         * Wires clicks to open the detail view and gives the thumbnail a square size from the
         * activity's thumbnailSize.
         */
        public ThumbnailHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            
            // The context-menu listener is attached only when some action is available, so no
            // empty menu appears on long press.
            if (wallpaperEnabled || shareEnabled) {
                itemView.setOnCreateContextMenuListener(this);
            }
            
            thumbnail = itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
                // A square of thumbnailSize on each side, so cells fill the width computed in
                // onCreate.
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                        thumbnailSize, thumbnailSize));
            }
        }

        /**
         * Opens the detail activity at the tapped position, looked up by class name at run time.
         */
        @Override
        public void onClick(View v) {
            // May be RecyclerView.NO_POSITION if the holder is not bound; it is passed on
            // unchanged.
            int position = getAdapterPosition();
            
            Class<?> contentClass = null;
            
            try {
                // Resolving the class by name means a missing detail activity only skips the tap
                // instead of failing; the empty catch below absorbs that case.
                contentClass = Class.forName("com.mivorio.dev542273.app638896.Gallery96115_Content");
                Intent intent = new Intent(Gallery96115.this, contentClass);
                // CLEAR_TOP reuses a detail activity already on the back stack rather than
                // stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", position);
                IntentLauncher.launch(Gallery96115.this, intent);
            }
            catch (ClassNotFoundException exc) {
            }
        }

        /**
         * Builds the long-press menu, encoding the action in the group id and the adapter position
         * in the item id for onContextItemSelected to decode.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            
            menu.setHeaderTitle(R.string.photo_context_menu_title);

            if (wallpaperEnabled) {
                // Group 1 is the wallpaper action in onContextItemSelected.
                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            }
           
            if (shareEnabled) {
                // Group 3 is the share action in onContextItemSelected.
                menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }
        
    /**
     * Custom Adapter to connect the grid and the data items.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        
        /**
         * Feeds one grid cell per entry of the thumbnail index array and loads each cell's image
         * through the shared ImageLoader.
         */
        private Context context;
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        
        /**
         * Thumbnail file names; position n here is assumed to match position n in the array that
         * getAssetPath reads for the full photos.
         */
        int arrayResId = R.array.Gallery96115_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initializers run before the constructor body, so the array is read as soon as the
         * adapter is built.
         */
        String[] photoFiles = resources.getStringArray(arrayResId);
         
        /**
         * Keeps the context and the ImageLoader instance that onBindViewHolder uses to fetch
         * thumbnails.
         */
        public PhotoAdapter(Context context) {
            
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
        }
        
        @Override
        public final int getItemCount() {
            // Item count comes straight from the thumbnail array, so an empty array gives an empty
            // grid.
            return this.photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            
            return new ThumbnailHolder(view);
        }

        /**
         * Asks the loader for the thumbnail at this position and sets it now if the loader returns
         * it at once.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
            // Guards a layout without a thumbnail view, in which case the cell stays blank.
            if (thumbHolder == null || thumbHolder.thumbnail == null) {
                return;
            }
            
            // Asset path is the gallery folder plus the thumbnail name, e.g. entry "a.jpg" gives
            // "Gallery96115/gallery_638896_542273_96115/a.jpg".
            String filepath = "Gallery96115/gallery_638896_542273_96115/" + photoFiles[position];
            ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, filepath);

            // The view is tagged with the path it is waiting for before the load starts.
            thumbHolder.thumbnail.setTag(filepath);

            // A non-null drawable is shown immediately and the tag is cleared, so only views still
            // waiting for a load keep a tag.
            BitmapDrawable thumbnail = imageLoader.loadDrawable(filepath, task);
            if (thumbnail != null) {
                thumbHolder.thumbnail.setImageDrawable(thumbnail);
                thumbHolder.thumbnail.setTag(null);
            }
        }
    }
    
    /**
     * Returns a file: URI for a name in the given directory that no file uses yet,
     * appending a number to the filename where needed.
     */
    private static String uniqueFileUri(String directory, String filename, String extension) {
        
        // Tries the bare name first, then appends 1, 2, and so on: if photo.jpg and photo1.jpg
        // exist, the result ends in photo2.jpg.
        int number = 0;
        String extra = "";
        File file = new File(directory, filename + extra + extension);
        while (file.exists()) {
            ++number;
            extra = number + "";
            file = new File(directory, filename + extra + extension);
        }
        
        // The URI is built from the same pieces as the last File checked, so it names the first
        // free file.
        return "file://" + directory + File.separator + filename + extra + extension;
    }
    
    /**
     * Copies the contents of an Asset to a file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        
        // Streams an asset into a file in 8 KB chunks; IOExceptions are logged and rethrown so
        // callers can clean up.
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            byte[] data = new byte[8192];
            int count = -1;
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            
            // read returns -1 at end of stream; any smaller count writes only the bytes actually
            // read.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
        }
        catch (IOException exc) {
            exc.printStackTrace();
            throw exc;
        }
        finally {
            // Streams are closed in the finally block, so they are released whether the copy
            // succeeds or throws.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException exc) {
                exc.printStackTrace();
                throw exc;
            }
        }
    }
    
    /**
     * Returns the path of an asset in the APK. The path includes all the directory items.
     * The path is based on the selected index item.
     */
    private String getAssetPath(int index) {

        // Reads the full-size photo names, indexed by the same position as the grid; an index
        // outside the array throws.
        String[] files = getResources().getStringArray(R.array.Gallery96115_photo_files);
        // An empty entry yields "", which the callers treat as no asset for that position.
        return !"".equals(files[index]) ? 
                "Gallery96115/gallery_638896_542273_96115/" + files[index] : "";
    }
    
    /**
     * Copies an Asset in the APK to the pictures folder on the SD card, under a file name
     * that isn't in use yet. Also creates the directory on the SD card if it doesn't exist.
     * Returns the file: URI of the copy.
     */
    private Uri exportAssetToUri(int itemId, boolean wallpaper) {

        // Copies the chosen asset into an external pictures folder and returns its file: URI, or
        // null when the position has no asset.
        Uri result = null;
        
        String assetPath = getAssetPath(itemId);
        if (assetPath != "") {
            // Get the filename from the chosen APK asset.
            Uri assetUri = Uri.parse(assetPath);
            
            if (assetUri != null) {
                String imageFilename = assetUri.getLastPathSegment();
                // Extension is taken from the last dot, so "dir/pic.png" gives ".png".
                String extension = imageFilename.substring(imageFilename.lastIndexOf("."));
                
                // If the user wants to set the image as wallpaper, use a generic filename.
                if (wallpaper) {
                    // With the wallpaper flag set, the copy is named "wallpaper" but keeps the
                    // asset's extension, e.g. pic.png becomes wallpaper.png, then wallpaper1.png
                    // on the next export.
                    if (imageFilename != null && !"".equals(imageFilename)) {
                        extension = imageFilename.substring(imageFilename.lastIndexOf("."));
                        imageFilename = "wallpaper";
                    }
                    else {
                        imageFilename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (imageFilename == null || "".equals(imageFilename)) {
                        imageFilename = "image";
                        extension = ".jpg";
                    }
                }
                
                // Get a reference to the public pictures folder in the external storage.
                File file = null;
                File dir = null;
                // From FROYO on, the public pictures directory comes from the platform; older
                // builds assemble the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), 
                            File.separator + "Long Nails"
                            );
                else {
                    dir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Long Nails");
                }
                // Create the directory path if it doesn't already exist.
                if (!dir.exists()) {
                    // The folder is created on first use so the copy below has somewhere to go.
                    dir.mkdirs();
                }
                
                // Craft a new URI for the copy of the image.
                String fileUri = dir.getAbsolutePath();
                if (fileUri != null) {
                    // A numbered name is picked so earlier copies are never overwritten.
                    fileUri = uniqueFileUri(fileUri, imageFilename, extension);
                }
                
                // Get the new File object.
                if (fileUri != null) {
                    result = Uri.parse(fileUri);
                    if (result != null) {
                        // The File is rebuilt from the URI's path, so it points at the same
                        // location the returned URI names.
                        file = new File(result.getPath());
                    }
                }
                
                // If the file reference is null, we bail here so it doesn't crash.
                // A failed copy is removed and the user is told.
                if (file != null) {
                    try {
                        // Assets are opened through a file descriptor so their bytes can be
                        // streamed into the new file.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, file);
                        // Update the MediaStore so we can find our images from within other apps.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } 
                    catch (IOException exc) {
                        exc.printStackTrace();
                        // The partial copy is removed, though the returned URI still names where
                        // it would have been.
                        file.delete();
                        Toast.makeText(this, 
                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        
        // This is a file: URI pointing at the copy on external storage, which is missing when
        // the copy failed.
        return result;
    }
    
    /**
     * Sets the image as the device wallpaper. If the API allows it, this will be done via 
     * the native wallpaper chooser. Otherwise, it will try to be done with the WallpaperManager.
     * This method will also handle all the steps of making sure a file is copied to the SD card
     * so it can be easily referenced by the native wallpaper chooser. This uses the MediaStore
     * to try to find an identical media file, or to insert a new one if it can't. It also ensures
     * the Pictures/Long Nails folder exists on the SD card in case it hasn't been initialized yet.
     */
    private void setAsWallpaper(int itemId) {
        
        // Picks one of two routes: a direct WallpaperManager write on old platforms without set-as
        // support, or a MediaStore entry offered through the system chooser.
        if (!wallpaperEnabled) {
            return;
        }
        
        // Below GINGERBREAD with no set-as support, the asset is streamed straight to
        // WallpaperManager with no copy on external storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs()) {
            String assetPath = getAssetPath(itemId);
            if (assetPath != "") {
                try {
                    // Raised before the write so the WALLPAPER_CHANGED broadcast that follows
                    // shows the success toast.
                    wallpaperPending = true;
                    try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }
                }
                catch (IOException exc) {
                    // Lowered again so a later unrelated wallpaper change does not show the
                    // success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, 
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    
                }
            }
        }
        else if (wallpaperEnabled) {
            String assetPath = getAssetPath(itemId);
            if (assetPath != "") {
                
                // Copies the asset to external storage under a "wallpaper" name so the chooser can
                // read it from a file path.
                Uri result = exportAssetToUri(itemId, wallpaperEnabled);
                File file = new File(result.getPath());
                String imageFullPath = file.getAbsolutePath();
                
                /*
                 * Register the image in the MediaStore, then send the ATTACH_DATA action,
                 * which the native wallpaper chooser responds to.
                 */
                
                Uri uriImage = null;
                
                // Find the image's Media ID based on the full path.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { 
                                MediaStore.Images.ImageColumns._ID
                        }, MediaStore.Images.ImageColumns.DATA
                        + "=? ", new String[] {
                            imageFullPath
                        }, null);
                
                // Turn the ID into an Uri.
                if (cursor != null && cursor.moveToFirst()) {
                    // The first matching row's id is appended to the images content URI, e.g. id
                    // 42 gives that URI followed by "/42".
                    int imageId = cursor.getInt(
                            cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uriImage = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                }
                else {
                    // The file exists, but Android's MediaStore doesn't know about this image yet.
                    if (file.exists()) {
                        // A row is inserted only when the copy exists on disk, so no MediaStore
                        // entry points at a missing file.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imageFullPath);

                        uriImage = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } 
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
                
                // Send off the intent to set the attachment with the native wallpaper chooser.
                if (uriImage != null) {
                    // ATTACH_DATA is the action that wallpaper pickers answer, here wrapped in a
                    // chooser titled from resources.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA );
                    intent.setDataAndType(uriImage, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent = Intent.createChooser(
                            intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task from this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // The system chooser starts even when no app takes the image, so that
                        // case is sent to the fallbacks below.
                        if (!WallpaperHelper.supportsSetAs()) {
                            throw new ActivityNotFoundException();
                        }
                        // This route does not raise wallpaperPending, so the success toast only
                        // follows direct WallpaperManager writes.
                        startActivity(intent);
                    } catch (ActivityNotFoundException exc) {
                        
                        // No app takes the image: use the fallback chooser if there
                        // is one, else set the wallpaper directly.
                        if (WallpaperHelper.hasFallback()) {
                            // The helper's fallback chooser takes precedence over writing the
                            // wallpaper directly.
                            WallpaperHelper.showFallback(this);
                        }
                        else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same direct write as the older-platform route, with the
                                        // same pending flag handling.
                                        wallpaperPending = true;
                                        try (InputStream inputStream = 
                                                getResources().getAssets().open(assetPath)) {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        }
                                    }
                                    catch (IOException exc2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, 
                                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        
                                    }
                                }
                            }
                            catch (NullPointerException exc2) { }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        // Label this screen reports to analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity classes come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Decided by the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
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
        
        boolean result = true;
        
        // The item id carries the adapter position set in onCreateContextMenu; NO_POSITION means
        // the entry did not come from a thumbnail, so the parent handles it.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            result = super.onContextItemSelected(item);
        }
        else {
                
            // The group id picks the action: 1 sets wallpaper, 2 does nothing, 3 shares.
            int groupId = item.getGroupId();
            
            switch (groupId) {
                case 1:
                    // Set Wallpaper
                    if (wallpaperEnabled) {
                        // Code and position are stored before any request so
                        // onRequestPermissionsResult can finish the job for the same photo.
                        permissionRequestCode = 2;
                        pendingItemId = position;
                        
                        int permissionCheck = ContextCompat.checkSelfPermission(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // When the platform suggests a rationale, a dialog explains it first
                            // and only its OK button starts the request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button requests the permission; cancel
                                        // closes the dialog and nothing is set.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery96115.this, 
                                                        new String[] { 
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        }, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener)
                                        .create()
                                        .show();
                            }
                            else {
                                
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                        else {
                            // Permission already granted, so the wallpaper is set at once.
                            setAsWallpaper(pendingItemId);
                        }
                         
                    }
                    break;
                    
                case 2:
                    break;
                    
                case 3:
                    
                    Intent intent = null;
                    
                    if (shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        // Shared as JPEG through a content URI that the app's file asset provider
                        // serves from the asset path.
                        intent.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        
                        if (assetPath != "") {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                    "content://com.mivorio.dev542273.app638896.provider."
                                    + "FileAssetProvider/" + assetPath));
                            // Wrapped in a chooser so the user picks the app to share with.
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else {
                            // A position without an asset gets no share intent, so nothing is
                            // started.
                            intent = null;
                        }
                    }
                    
                    if (intent != null) {
                        startActivity(intent);
                    }
                    
                    break;
                    
                default:
                    // Unknown groups go to the parent's handler, and its result is returned.
                    result = super.onContextItemSelected(item);
            }
        }
        
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Gallery96115_activity_title);
        
        recyclerView = findViewById(R.id.recycler);
        
        if (recyclerView != null) {

            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter display side, e.g. 1000x1920 gives
            // min(333, 640) = 333.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            
            // Column count is rounded up: 1000 / 333 = 3, but 3 < 3.003, so it becomes 4.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
                ++columnCount;
            }
            
            // Size is recomputed so the columns fill the width exactly: 1000 / 4 = 250 pixels
            // each.
            thumbnailSize = display.getWidth() / columnCount;
            
            // Cells never change the RecyclerView's own size, so it can skip relayout when items
            // change.
            recyclerView.setHasFixedSize(true);
            
            // Mode 1 gives a grid with the computed column count; 0 and any other value give a
            // single-column list.
            switch (layoutMode) {

                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                    
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            
            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this);
            
            switch (layoutMode) {

                case 0:
                    break;
                    
                case 1:
                    // Spacing is added only in grid mode.
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this));
                    break;
            }
            
            recyclerView.setAdapter(photoAdapter);
            
        }
        
        LinearLayout adLayout = findViewById(R.id.contentAdLayout); 
        // Ads load into the content ad layout even when the RecyclerView is missing.
        AdLoader.load(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Pairs with the registration in onCreate so the receiver is not leaked.
        unregisterReceiver(wallpaperReceiver);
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
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        
        // Only request code 2, the wallpaper permission, is handled here; other codes go to the
        // parent.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the wallpaper action for the position stored before the request; a
                    // denial does nothing.
                    setAsWallpaper(pendingItemId);
                }
                
                break;
            }
            
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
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

    @Override
    protected void setContentView() {
        // Layout for this screen, holding the RecyclerView and the ad container.
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Shows a toast once a wallpaper set by this activity has been applied.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Receives every WALLPAPER_CHANGED broadcast while registered, but toasts only when
            // this activity started a direct write, then clears the flag so the toast shows once.
            if (wallpaperPending) {
                Toast.makeText(context, 
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                
                wallpaperPending = false;
            }
        }
    }
}
