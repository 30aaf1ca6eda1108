/*
 * Shows a scrolling grid of photo thumbnails. The photos are image assets listed in string
 * resource arrays. Tapping a cell opens a detail activity with the cell position. A long press
 * opens a context menu that can set the photo as wallpaper or share it. For the wallpaper action,
 * the activity checks storage permission and copies the asset to the public Pictures folder. It
 * then resolves a MediaStore URI for the copy and offers it to an ATTACH_DATA chooser. If no app
 * can take it, the activity falls back to WallpaperManager, and a WALLPAPER_CHANGED receiver
 * reports success. onCreate computes the cell size and column count that the view holders read
 * later, and selectedItemId keeps the chosen position while the permission request is pending.
 */
package com.mivorio.dev542273.app638896;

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
import android.content.res.AssetManager;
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

public class Gallery96117 extends MivorioActivity {

    /**
     * One static checker serves every instance of this activity; isParentReachable asks it about
     * this activity under the "material" key.
     */
    private static MivorioActivity.ParentActivityChecker reachabilityChecker = new MivorioActivity.ParentActivityChecker();

    /**
     * -1 means not yet resolved, so onCreate calls ThemeResolver only when nothing set the id
     * beforehand.
     */
    int themeId = -1;

    /**
     * Set to 2 before the rationale dialog shows, so the dialog's request comes back to the case 2
     * branch of onRequestPermissionsResult, the same code as the direct request.
     */
    int permissionCode;

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int pendingIndex = -1;
    /**
     * Computed once per instance from DeviceChecks. It gates the context menu listener, the
     * wallpaper menu entry, the group 1 handler and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceChecks.isWallpaperUnsupported();
    private boolean shareEnabled = true;

    /**
     * Set just before WallpaperManager.setStream and cleared by the receiver or on IOException, so
     * the success toast appears only for a wallpaper change this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
     * second registration or unregistration fails.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray () {
        // The parent activity class names come from a resource array, so they can change without
        // touching this code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity () {
        return false;
    }

    @Override
    protected boolean isParentReachable() { return reachabilityChecker.isReachable(this, "material"); }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    protected void onResume () {
        super.onResume();
    }

    @Override
    protected void onStart () {
        super.onStart();
    }

    @Override
    protected void onStop () {
        super.onStop();
    }

    @Override
    protected void setContentView () {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register receivers.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the views are built, so any wallpaper change during the activity's
        // lifetime reaches WallpaperReceiver until onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Resolve the theme.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery96117_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Calculate adaptive thumbnail size.
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The starting cell is a third of the shorter display side. Example for a 1920x1080
            // landscape display: min(640, 360) gives 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up to the ceiling of width / size. Continuing the example,
            // 1920/360 is 5, but 5 < 5.33, so the count becomes 6 and the cell shrinks to 1920/6 =
            // 320. For 1080x1920, 1080/360 = 3 exactly, so there are 3 columns of 360.
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutType is initialised to 1, so the grid branch is taken unless the field
            // changes; any unknown value falls back to a vertical list.
            switch (layoutType) {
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

            adapter = new PhotoAdapter(this);
            // Spacing is added only for the grid layout; list rows get no decoration.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        // Runs whether or not the recycler view was found.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDestroy () {
        super.onDestroy();

        // Unregister receivers.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the tapped position across the asynchronous permission request, so
     * onRequestPermissionsResult knows which photo to use.
     */
    private int selectedItemId;

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id carries the adapter position that onCreateContextMenu passed to menu.add.
        // The group id picks the action: 1 for wallpaper, 3 for share.
        int i = item.getItemId();
        if (i == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    permissionCode = 2;
                    selectedItemId = i;
                    // There are three outcomes: if permission is already granted, the wallpaper is
                    // set at once; if the system advises a rationale, the user is asked first;
                    // otherwise permission is requested directly.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(selectedItemId);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses permissionCode, which is 2 here, so the result
                                        // lands in the same branch as the direct request.
                                        ActivityCompat.requestPermissions(Gallery96117.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery96117.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String []{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
                break;
            }

            // Group 2 is consumed with no action and still returns true.
            case 2: {
                break;
            }

            case 3: {
                Intent intent;
                if (shareEnabled) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    // getPhotoPath returns the asset path under the gallery folder, or an empty
                    // string when that array entry is empty.
                    String src = getPhotoPath(i);
                    if (src != "") {
                        // The asset path is appended to the app's content provider authority, so
                        // the receiving app reads the image through that provider instead of a
                        // file. Nothing is started when sharing is off or the path is empty.
                        String uri = "content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/" + src;
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                        intent = Intent.createChooser(intent, getString(R.string.share_using));
                    } else {
                        intent = null;
                    }
                } else {
                    intent = null;
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Returning true tells the menu framework that the item was handled, so it is not passed
        // on further.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array comes back when the request is interrupted. A denial
                // simply ends here, and nothing is exported.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                setAsWallpaper(selectedItemId);
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * thumbnailSize and columnCount are written in onCreate before the adapter is attached, and
     * each PhotoViewHolder constructor reads thumbnailSize to size its cell.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1; // 0 = List, 1 = Grid

    public final class PhotoAdapter
        extends RecyclerView.Adapter {

        private ImageLoader imageLoader = null;
        private Context context;
        private final  LayoutInflater inflater;

        /**
         * Thumbnails come from Gallery96117_photo_index_files, while getPhotoPath reads
         * Gallery96117_photo_files at the same position, so both arrays are indexed by one shared
         * position.
         */
        int photoFilesRes = R.array.Gallery96117_photo_index_files;
        Resources resources = getResources();
        /**
         * These field initialisers run during construction and use the enclosing activity's
         * resources, so the item count is fixed once the adapter exists.
         */
        String[] photoFiles = resources.getStringArray(photoFilesRes);

        public PhotoAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);

            imageLoader = ImageLoader.getInstance(ctx);
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    // The thumbnail path has the same folder prefix that getPhotoPath adds to
                    // full-size photos.
                    final String path = "Gallery96117/gallery_638896_542273_96117/" + photoFiles[position];

                    // Add a reference to ourselves in the image loader.
                    ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, path);
                    // The tag records which path this reused view is waiting for. When
                    // loadDrawable returns a drawable straight away, the image is set and the tag
                    // is cleared; otherwise the tag stays while the task holds the view.
                    photoHolder.thumbnail.setTag(path);
                    BitmapDrawable d = imageLoader.loadDrawable(path, task);
                    if (d != null) {
                        photoHolder.thumbnail.setImageDrawable(d);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates through the parent's context, not through the inflater stored in the
            // adapter.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(rootView);
        }


        public final class PhotoViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder (View v) {
                super(v);

                v.setOnClickListener(this);
                // The listener is attached only when at least one menu action is enabled, so a
                // long press never opens a menu with only a header.
                if (Gallery96117.this.wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                // Get the views.
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Size the thumbnail to fill one grid cell.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick (View v) {
                // Launch the details activity.
                int i = getAdapterPosition();

                Class<?> clazz = null;
                try {
                    String className = "com.mivorio.dev542273.app638896." + "Gallery96117_Content";
                    // The detail class is looked up by name; if it cannot be found, the empty
                    // catch turns the click into a no-op.
                    clazz = Class.forName(className);

                    final Intent intent = new Intent(Gallery96117.this, clazz);
                    // If the detail activity is already in the task, CLEAR_TOP removes the
                    // activities above it instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", i);
                    IntentLauncher.launch(Gallery96117.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id names the action, which
                // is how onContextItemSelected decodes the choice.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery96117.this.wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override public final void onReceive (Context context, Intent intent) {
            // A WALLPAPER_CHANGED broadcast from any source shows the toast only while a fallback
            // set is pending, and the flag is cleared so the toast appears once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Exports the photo and hands it to an ATTACH_DATA chooser, or writes it directly with
     * WallpaperManager when the newer path is unavailable or unsupported.
     */
    private void setAsWallpaper (int position) {
        if (!wallpaperEnabled) {
            return;
        }

        // The chooser path is used on API 9 and above, or whenever WallpaperHelper reports set-as
        // support; other devices go straight to the direct write in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
            if (wallpaperEnabled) {
                String src = getPhotoPath(position);
                if (src != "") {
                    Uri uri = exportPhoto(position, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // The query looks for an existing MediaStore row whose DATA column equals the
                    // exported path. If a row is found, its id gives a content URI. If not, but
                    // the file exists, a new row is inserted. Otherwise the URI is null and
                    // nothing is launched.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        uri = null;
                    }
                    if (cursor != null) {
                        // The cursor is closed after each branch has read what it needs.
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // The system chooser starts even when no app takes the photo, so
                            // that case is sent to the fallbacks below.
                            if (!WallpaperHelper.supportsSetAs()) {
                                throw new ActivityNotFoundException();
                            }
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // No activity handles ATTACH_DATA; fall back.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (src != "") {
                                        AssetManager am = getResources().getAssets();
                                        InputStream stream = null;
                                        try {
                                            // The flag is raised before the asset is opened so the
                                            // broadcast caused by setStream finds it set; an
                                            // IOException lowers it again and shows the failure
                                            // toast.
                                            wallpaperPending = true;
                                            stream = am.open(src);
                                            try {
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                wm.setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The else branch skips export and the chooser and writes the asset stream directly,
            // with the same pending flag and failure toast.
            String src = getPhotoPath(position);
            if (src != "") {
                AssetManager am = getResources().getAssets();
                InputStream stream = null;
                try {
                    wallpaperPending = true;
                    stream = am.open(src);
                    try {
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(stream);
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the descriptor's stream to dstFile in 8192-byte chunks until read returns -1. The
     * streams are closed inside the try and then set to null, so the finally block closes only
     * those left open by an exception. Every IOException is printed and rethrown, so the caller
     * can delete a partial file.
     */
    private static void copyAssetToFile (AssetFileDescriptor afd, File dstFile)
            throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // Open the asset and the destination file.
            byte[] buffer = new byte[8192];
            int length;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            // Read from the asset file and write to the external file.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            in = null;
            // Closing the buffered output here flushes it, so a failed final write surfaces as an
            // IOException inside the try.
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri exportPhoto (int position, boolean forWallpaper) {
        Uri uri = null;
        String src = getPhotoPath(position);
        if (src != "") {
            uri = Uri.parse(src);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                if (forWallpaper) {
                    // Create a filename if it doesn't exist.
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    // Create a filename if it doesn't exist.
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                // Compute the destination directory.
                File exportDir;
                // getExternalStoragePublicDirectory exists from API 8 on; older releases build the
                // same Pictures subfolder from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Long Nails");
                } else {
                    // Construct the extern storage path prefix.
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Long Nails");
                }
                if (!exportDir.exists()) {
                    // Creates any missing parent folders too.
                    exportDir.mkdirs();
                }
                // Get a filesystem uri.
                String uriString = exportDir.getAbsolutePath();
                if (uriString != null) {
                    // Picks a name that does not collide with an existing file in the export
                    // folder.
                    uriString = uniqueFileUri(uriString, filename, extension);
                }
                if (uriString != null) {
                    uri = Uri.parse(uriString);
                    if (uri != null) {
                        File file = new File(uri.getPath());
                        if (file != null) {
                            try {
                                // openFd works only for assets stored uncompressed in the package;
                                // a compressed asset throws an IOException, which the catch below
                                // handles.
                                AssetFileDescriptor afd = getResources().getAssets().openFd(src);
                                copyAssetToFile(afd, file);
                                // Let the media scanner index the new file.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                sendBroadcast(intent);
                            } catch (IOException e) {
                                // The partial copy is removed, so setAsWallpaper offers nothing.
                                e.printStackTrace();
                                file.delete();
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    uri = null;
                }
            }
        }
        return uri;
    }

    /**
     * Tries filename + extension first, then adds a counter that is incremented before use. If
     * wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg.
     */
    private static String uniqueFileUri (String path, String filename, String extension) {
        // Append a counter to the name until no such file exists.
        File file = new File(path, filename + extension);
        int i = 0;
        String newName = filename + extension;
        while (file.exists()) {
            newName = filename + ++i + extension;
            file = new File(path, newName);
        }
        return "file://" + path + File.separator + newName;
    }

    /**
     * The position must lie within Gallery96117_photo_files; an empty entry returns an empty
     * string, which tells callers that no photo is there.
     */
    private String getPhotoPath (int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery96117_photo_files);
        String fn = photoFiles[position];
        return !"".equals(fn) ? "Gallery96117/gallery_638896_542273_96117/" + fn : "";
    }
}
