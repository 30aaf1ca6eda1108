/*
 * Shows a grid of bundled photo thumbnails and lets the user open one full screen, or share it or
 * set it as wallpaper from a long-press context menu. PhotoAdapter binds names from one string
 * array to thumbnails, while getAssetPath maps the same adapter position into a second array, so
 * both arrays must list the photos in the same order. Wallpaper goes either straight into
 * WallpaperManager, or through a copy in the public Pictures folder that is registered in
 * MediaStore and offered to a set-as chooser. A storage permission request may come in between,
 * with pendingItemId carrying the position across. A receiver registered in onCreate and
 * unregistered in onDestroy shows a toast when a wallpaper write started here completes.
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
import java.io.OutputStream;

public class Gallery96114 extends MivorioActivity {

    //region Member Variables
    protected RecyclerView recyclerView;
    /**
     * Chosen in onCreate from layoutType.
     */
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Static, so one checker serves every instance of this activity; isParentReachable asks it
     * about the "material" parent.
     */
    private final static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();

    /**
     * -1 means not yet resolved; onCreate asks ThemeResolver only in that case.
     */
    int themeId = -1;

    //endregion

    //region MivorioActivity

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    //endregion

    //region Event handlers


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request code used by the rationale dialog's permission request. It is set to 2 before each
     * request, the only code onRequestPermissionsResult handles itself.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo waiting for wallpaper, kept so the permission callback can
     * finish the job after the user answers.
     */
    private int pendingItemId;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;

        // The item ID carries the adapter position and the group ID carries the action (1
        // wallpaper, 3 share), as set up in onCreateContextMenu.
        int index = item.getItemId();
        // NO_POSITION items are not handled here and fall through to the superclass.
        if (index != RecyclerView.NO_POSITION) {
            handled = true;
            switch (item.getGroupId()) {
                case 1:
                    // Perform wallpaper action
                    if (wallpaperEnabled) {
                        // Stored before the permission check, so the immediate path and the later
                        // callback both use the same position.
                        permissionRequestCode = 2;
                        pendingItemId = index;
                        // Copying the photo into the public Pictures folder needs write access to
                        // external storage.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.

                                String message = getString(R.string.file_save_permission_request);
                                // Both dialog buttons share this listener, but only the positive
                                // one goes on to request the permission; cancel drops the
                                // wallpaper request.
                                DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery96114.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onConfirm)
                                        .setNegativeButton(android.R.string.cancel, onConfirm)
                                        .create()
                                        .show();
                            } else {

                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);

                            }

                        } else {
                            // The permission is already held, so the wallpaper is applied at once.
                            applyWallpaper(pendingItemId);
                        }
                    }
                    break;

                // Group 2 counts as handled but does nothing; onCreateContextMenu adds only groups
                // 1 and 3.
                case 2:
                    break;

                case 3:
                    // Share this item...
                    if (shareEnabled) {
                        // getShareIntent returns null when the position has no asset name, and
                        // then nothing is started.
                        Intent shareIntent = getShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    // Groups other than 1, 2 and 3 go to the superclass.
                    handled = false;
                    break;
            }
        }


        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Decided once per instance. It is false when DeviceChecks reports wallpaper as unsupported,
     * which also keeps the wallpaper entry out of the context menu.
     */
    private boolean wallpaperEnabled = DeviceChecks.isWallpaperUnsupported() ? false : true;
    private boolean shareEnabled = true;

    /**
     * Builds an ACTION_SEND for the photo whose EXTRA_STREAM points at FileAssetProvider, so the
     * receiving app reads the asset directly and no file copy is made.
     */
    private Intent getShareIntent(int index) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg"); // NON-NLS
            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                // The part after the authority is the asset path; FileAssetProvider turns it back
                // into an asset name by dropping the leading slash.
                Uri uri = Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/" + assetPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Wrapping the intent in a chooser makes the system ask which app to share with
                // each time.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was interrupted. Only a grant for the
                // single requested permission continues to applyWallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private int pendingCount = -1;
    /**
     * Set just before this screen writes the wallpaper itself and cleared on failure, so
     * WallpaperReceiver toasts only for those writes, and only once each.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WALLPAPER_CHANGED also arrives for changes made elsewhere; the flag filters those
            // out.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Takes one of two routes. On releases below Gingerbread without set-as support, the asset
     * stream goes straight to WallpaperManager. Otherwise the photo is copied to Pictures, given a
     * MediaStore content URI, and offered to a set-as chooser, with WallpaperHelper's fallback or
     * a direct write used when the chooser route is refused.
     */
    private void applyWallpaper(int index) {

        // On old devices, set the wallpaper directly from the asset
        if (wallpaperEnabled && (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs())) {

            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                try {
                    // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
                    // finds it set.
                    wallpaperPending = true;
                    // try-with-resources closes the asset stream after setStream, whether or not
                    // setStream throws.
                    try (InputStream stream = getResources().getAssets().open(assetPath)) {
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                    }
                } catch (IOException e) {
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (wallpaperEnabled) {
            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                // The returned file: URI names the copy made in the public Pictures folder.
                Uri uri = copyAssetToPictures(index, wallpaperEnabled);

                File file = new File(uri.getPath());
                String result = file.getAbsolutePath();

                // We need to get to a "content:" uri, either by using MediaStore.getContentUri(..) or looking up the
                // object directly... We use the approach of querying the database by the file path.
                Uri contentUri = null;
                String[] projection = {MediaStore.Files.FileColumns._ID};
                Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{result}, null);
                if (cur != null && cur.moveToFirst()) {
                    int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) {
                    // The file exists, so try to save it to the gallery
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, result);
                    // Inserting a row with just the path gives a content URI even when the media
                    // scanner has not yet indexed the new copy.
                    contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // The cursor is closed whichever branch produced the URI.
                if (cur != null) {
                    cur.close();
                }

                if (contentUri != null) {
                    // Create the intent to set the wallpaper
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(contentUri, "image/*"); // NON-NLS
                    wallpaperIntent.putExtra("mimeType", "image/*");

                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        // The system chooser starts even when no app takes the photo, so that
                        // case is sent to the fallbacks below.
                        if (!WallpaperHelper.supportsSetAs()) {
                            throw new ActivityNotFoundException();
                        }
                        // Launch the chooser
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {

                        // First, we'll try to use the WallpaperHelper method of setting the wallpaper, in case it works
                        if (WallpaperHelper.hasFallback()) {
                            // When WallpaperHelper has a fallback, the direct write below is not
                            // attempted.
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // This is the same direct write as the pre-Gingerbread
                                        // branch, used when neither the chooser nor a helper
                                        // fallback applies.
                                        wallpaperPending = true;
                                        try (InputStream stream = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(stream);
                                        }
                                    } catch (IOException e1) {
                                        wallpaperPending = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                // Ignore it...
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps an adapter position to an asset path. For example, the entry "nail01.jpg" gives
     * "Gallery96114/gallery_638896_542273_96114/nail01.jpg". A blank entry gives "", which callers
     * treat as "no photo". The index must lie within the photo_files array.
     */
    private String getAssetPath(int index) {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery96114_photo_files);
        String selectedFile = photoFiles[index];
        if (!"".equals(selectedFile)) {
            // Prefix the asset directory to get the "asset" file name...
            assetPath = "Gallery96114/gallery_638896_542273_96114/" + selectedFile;
        }
        return assetPath;
    }

    /**
     * Copies the position's asset into a "Long Nails" folder under the public Pictures directory,
     * using a file name not yet taken, and asks the media scanner to index it. It returns the
     * file: URI of the target, or null when the position has no asset.
     */
    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        // Local and temp vars
        File targetFile = null;
        String prefix = "image";
        String extension = ".jpg";
        Uri dataUri = null;

        String assetPath = getAssetPath(index);
        if (assetPath != "") {
            if (isWallpaper) {
                prefix = "wallpaper";
            }
            extension = ".jpg";
            // Parsing the asset path as a URI serves only to take its last segment, the bare file
            // name.
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (fileName != null && !"".equals(fileName)) {
                    // Grab the extension; wallpapers use a fixed prefix, other images keep the asset name
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    // Wallpaper copies are named from the fixed prefix "wallpaper"; other copies
                    // use the whole asset file name as the prefix.
                    prefix = isWallpaper ? "wallpaper" : fileName;
                }

                String path;
                // From Froyo on, the platform's public Pictures directory is used; older releases
                // build <external storage>/Pictures by hand. mkdirs creates any missing folders in
                // either case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File dir = new File(sdCard, File.separator + "Long Nails");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    path = dir.getAbsolutePath();
                } else {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard, File.separator + "Pictures" + File.separator + "Long Nails");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    path = dir.getAbsolutePath();
                }
                if (path != null) {
                    // uniqueFileUri adds a counter to the prefix until the name is free, so
                    // earlier copies are never overwritten.
                    dataUri = Uri.parse(uniqueFileUri(path, prefix, extension));
                    if (dataUri != null) {
                        targetFile = new File(dataUri.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        // The asset is opened through a file descriptor, and its raw bytes are
                        // streamed into the target file.
                        copyAsset(getResources().getAssets().openFd(assetPath), targetFile);
                        // Now Scan the file...
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dataUri));
                    } catch (IOException e) {
                        // dataUri is still returned after a failed copy. The partial copy is
                        // removed, so applyWallpaper's file.exists() check offers nothing.
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return dataUri;
    }

    /**
     * Copies the descriptor's bytes into the target in 8 KB chunks until read returns -1. Both
     * streams are closed in finally, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor asset, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            int nBytesRead;
            // read reports how many bytes it actually filled, which can be fewer than 8192 on the
            // last pass, so only that many are written.
            while ((nBytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nBytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileUri(String path, String prefix, String ext) {
        String fileName = prefix + ext;
        File file = new File(path, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = prefix + counter + ext;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName; // NON-NLS
    }

    /**
     * Computed in onCreate before the adapter is created; each ThumbnailViewHolder sizes its
     * thumbnail square to thumbnailSize.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 1 gives a grid with spacing decoration; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any wallpaper can be written from this screen, and unregistered in
        // onDestroy.
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, receiverFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery96114_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Calculate the thumbnail size and column count and reset it for the layout
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side. For a 1000x1500 display this gives min(333,
            // 500) = 333, then 1000/333 = 3 columns. Because 3 < 3.003, a fourth column is added,
            // and the final size becomes 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // Recomputing from the final column count makes the columns fill the width, up to
            // integer rounding.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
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

            if (layoutType == 1) {
                // Spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);

        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout);

    }

    /**
     * Supplies one thumbnail per name in Gallery96114_photo_index_files; the positions it hands
     * out are what the click and context-menu handlers pass on.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter // <ThumbnailViewHolder>
    {
        //region Private Members
        private Context context;
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        //endregion

        int photoIndexArrayId;
        Resources resources;
        String photoNames[];

        //region Constructors
        public PhotoAdapter(Context context) {
            this.photoIndexArrayId = R.array.Gallery96114_photo_index_files;
            this.resources = getResources();
            this.photoNames = resources.getStringArray(photoIndexArrayId);

            this.context = context;
            inflater = LayoutInflater.from(context);

            imageLoader = ImageLoader.getInstance(context);
        }
        //endregion

        //region RecyclerView.Adapter Overrides

        @Override
        public int getItemCount() {
            // The list length comes only from the index-file array.
            return photoNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
            if (vh != null && vh.thumbnail != null) {
                // The thumbnail path uses the same asset folder prefix as getAssetPath, but its
                // names come from the index-file array.
                String filename = "Gallery96114/gallery_638896_542273_96114/" + photoNames[position];
                ImageLoadTask task = new ImageLoadTask(vh.thumbnail, filename); // NON-NLS
                vh.thumbnail.setTag(filename);
                // If loadDrawable returns null, the thumbnail keeps its current image and its tag
                // keeps the requested file name.
                BitmapDrawable bd = imageLoader.loadDrawable(filename, task); // NON-NLS

                // Set the image for the item...
                if (bd != null) {
                    vh.thumbnail.setImageDrawable(bd);
                    // The image is already available, so nothing is pending for this view
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View adapterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(adapterView);
        }

        //endregion

        //region RecyclerView ViewHolder Subclass
        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one menu action is enabled, so
                // with both off a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is a square of the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                int index = getAdapterPosition();
                Intent fullScreenIntent = null;
                try {
                    // The class is looked up by name at runtime; a ClassNotFoundException leaves
                    // the tap without effect.
                    Class<?> contentClass = Class.forName("com.mivorio.dev542273.app638896.Gallery96114_Content"); // NON-NLS
                    fullScreenIntent = new Intent(Gallery96114.this, contentClass);
                    // CLEAR_TOP removes activities above an existing instance of the content
                    // activity in the task, instead of stacking a new one on top.
                    fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The position travels to the full-screen activity as the "index_position"
                    // extra.
                    fullScreenIntent.putExtra("index_position", index); // NON-NLS
                    IntentLauncher.launch(Gallery96114.this, fullScreenIntent);
                } catch (ClassNotFoundException e) {
                    // The content activity is missing; nothing to open
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group IDs 1 and 3 are the action codes onContextItemSelected switches on,
                    // and the item ID carries the position.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
        //endregion
    }

    //endregion

}
