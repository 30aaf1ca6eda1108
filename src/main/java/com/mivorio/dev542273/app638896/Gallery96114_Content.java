/*
 * Shows the bundled asset photos in a swipeable pager, one PhotoViewerFragment per entry of the
 * photo file array, with titles and captions taken from parallel string arrays. From the options
 * and context menus the user can share a photo, set it as the wallpaper or toggle captions. Page
 * scroll and selection callbacks push the shared captionsShown flag into the visible fragments,
 * and the flag is kept across recreation through the saved-state bundle. Setting a wallpaper
 * passes a storage permission check first, then either streams the asset to WallpaperManager or
 * copies it to public storage, registers it in the media store and offers it to other apps. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own ViewPager listener and fills the base activity's hooks (layout, toolbar,
 * analytics type, parent lookup) with fixed values for a detail screen.
 */
public class Gallery96114_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this screen shares one checker; only isParentReachable reads
     * it.
     */
    private static MivorioActivity.ParentActivityChecker parentHelper = new MivorioActivity.ParentActivityChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * Set to 2 by applyWithStoragePermission before the rationale dialog's listener reads it,
     * which matches the literal 2 handled in onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;
    int pendingIndex = -1;
    /**
     * While true, onCreate opens the page given by the index_position intent extra.
     */
    private boolean restoreExtraIndex = true;
    /**
     * Worked out once per instance; it gates the wallpaper menu entries and the whole of
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = (!DeviceChecks.isWallpaperUnsupported());
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private AdBanner adBanner = null;
    /**
     * Set just before a direct WallpaperManager stream write and cleared when that write fails or
     * when WallpaperSetReceiver reports the change; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Single caption state for all pages: new fragments get it in getItem, and the captions menu
     * item flips it.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Assigned in onCreate before setAdapter, so each fragment built by getItem gets a non-null
     * loader.
     */
    private ImageLoader imageLoader = null;

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        //  Update captions of the current and the next page while scrolling
        updatePageFragment(position, captionsShown, false);
        // On the last page position + 1 equals the page count and is skipped by
        // updatePageFragment.
        updatePageFragment(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(final int position) {

        // Clears the pager's activeView before the newly selected page's caption is refreshed.
        photoPager.activeView = null;

        // Applied without animation, so the selected page matches the current caption state at
        // once.
        updatePageFragment(position, captionsShown, false);
    }

    private Uri exportPhotoToStorage(final int position, final boolean forWallpaper) {
        File savedImageFile = null;
        String photoName = getPhotoPath(position);
        if (photoName != "") {

            Uri uri = Uri.parse(photoName);
            if (uri != null) {

                String name = uri.getLastPathSegment();
                // The extension runs from the last dot, so a segment "rose.png" gives ".png".
                int i = name.lastIndexOf(".");
                String photoExtension = name.substring(i);
                String photoBaseName = name;

                //  If image is used for wallpaper, then we use specific name
                if (forWallpaper) {
                    if ((name != null) && !"".equals(name)) {
                        photoBaseName = "wallpaper";
                        photoExtension = name.substring(name.lastIndexOf("."));
                    } else {
                        photoBaseName = "wallpaper";
                        photoExtension = ".jpg";
                    }
                } else {
                    if ((name == null) || "".equals(name)) {
                        photoBaseName = "image";
                        photoExtension = ".jpg";
                    }
                }

                File exportDir;
                // From FROYO on, the public Pictures directory comes from the platform API; older
                // builds assemble the same layout by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Long Nails");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator +
                            "Pictures" +
                            File.separator +
                            "Long Nails");
                }
                // Creates the folder and any missing parents on the first export.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }

                String path = exportDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFilePath(path, photoBaseName, photoExtension);
                }
                Uri savedUri = null;
                if (path != null) {
                    savedUri = Uri.parse(path);
                    if (savedUri != null) {
                        savedImageFile = new File(savedUri.getPath());
                    }
                }
                if (savedImageFile != null) {
                    try {
                        // AssetManager.openFd works only on assets stored uncompressed in the
                        // package; a compressed asset raises the IOException handled below.
                        copyAssetToFile(getResources().getAssets().openFd(photoName),
                                savedImageFile);

                        //  We need to tell media store about our newly created file
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));
                    } catch (IOException e) {
                        // The partial copy is removed, so setAsWallpaper finds no file to offer.
                        e.printStackTrace();
                        savedImageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return savedUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String dir,
                                         String base,
                                         String extension) {
        int i = 0;
        String filename = base + extension;
        File outputFile = new File(dir, filename);
        while (outputFile.exists()) {
            i++;
            filename = base + i + extension;
            outputFile = new File(dir, filename);
        }
        return "file://" + dir + File.separator + filename;
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is already held, sets the current page as wallpaper at once.
     * Otherwise it requests the permission, first through a rationale dialog when the platform
     * asks for one, and a grant resumes the flow in onRequestPermissionsResult.
     */
    private void applyWithStoragePermission() {
        storagePermissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                final String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests the permission; cancel leaves the
                        // switch and the wallpaper flow ends there.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery96114_Content.this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent class names come from a resource array rather than being fixed in code.
     */
    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return true;
    }

    @Override
    protected boolean isParentReachable() {

        // Passes the fixed key to the shared parentHelper for this screen's parent check.
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Every context item is added with item id 0, so the group id (1 for wallpaper, 3 for share,
     * as set in onCreateContextMenu) selects the action. Group 2 is consumed without any action,
     * and other groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        boolean retVal = false;
        final int position = photoPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        applyWithStoragePermission();
                    }
                    retVal = true;
                    break;
                case 2:
                    retVal = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        // createShareIntent returns null when sharing is off or the page has no
                        // photo path, so nothing starts in that case.
                        Intent intent = createShareIntent(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    retVal = true;
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The order below matters: the caption state and imageLoader must be set before
        // setAdapter, because the adapter reads both when it builds fragments.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery96114_activity_title);

        if (savedInstanceState != null) {
            // The key and default match onSaveInstanceState and onRestoreInstanceState; a missing
            // key shows captions.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        //  Set pager and its adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The pager must exist before its 20dp page margin is set; at display density 2.0 that
        // margin comes to 40 pixels.
        photoPager = findViewById(R.id.pager);

        //  Set margin between pager pages
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        // This activity receives the pager's callbacks onPageScrollStateChanged, onPageScrolled and
        // onPageSelected, which refresh caption state.
        photoPager.setOnPageChangeListener(this);

        //  Open selected photo
        if (restoreExtraIndex) {
            int pos = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without the extra, pos stays -1 and the pager keeps its first page; a supplied
                // index opens without a scroll animation.
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {

                photoPager.setCurrentItem(pos, false);
            }
        }

        // Fills the content ad slot of this layout after the pager is set up.
        AdLoader.load(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids 1 and 3 are the values that onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        //  Retrieve the menu from XML resource
        MenuInflater inflater = getMenuInflater();
        // The XML menu holds the captions and wallpaper items, which are removed below when their
        // feature is off; the share item is added in code instead.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        //  Remove captions and wallpaper menu items if not enabled
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is always shown in the toolbar, with an icon, not in the overflow
            // menu.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {

            case R.id.share:
                final int position = photoPager.getCurrentItem();
                // The chooser wraps an ACTION_SEND for the page that is current when the item is
                // tapped.
                startActivity(createShareIntent(position));
                break;

            case R.id.set_as_wallpaper:
                {
                    // Goes through the same permission gate as the context menu before any file is
                    // written.
                    applyWithStoragePermission();
                }
                break;

            //  Handle captions
            case R.id.captions:
                {
                    // The current page fades its caption through the animated call; other pages
                    // change instantly through their weak references. Pages with no fragment yet
                    // pick up the new state when getItem creates them.
                    captionsShown = !captionsShown;

                    //  Set captions to all fragments in page adapter
                    int curr = photoPager.getCurrentItem();
                    updatePageFragment(curr, captionsShown, true);
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        // Positions never instantiated have no entry, and destroyed ones hold a
                        // cleared reference; both yield null and are skipped.
                        WeakReference<Fragment> ref = pagerAdapter.pageFragments.get(i);
                        PhotoViewerFragment pvf =
                                (PhotoViewerFragment) ((ref != null) ? ref.get() : null);
                        if ((i != curr) && (pvf != null)) {
                            pvf.setCaptionVisible(captionsShown, false);
                        }
                    }
                }
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in applyWithStoragePermission; after a grant, the page
            // current at that moment is set as wallpaper.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(photoPager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // Reads the caption state before the base class restores the rest of the activity
            // state.
            captionsShown = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The same key is read back in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsShown);
        }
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

        setContentView(R.layout.photo_main);
    }

    /**
     * There are two routes. Before GINGERBREAD, and only when WallpaperHelper reports no set-as
     * support, the asset stream goes straight to WallpaperManager. Otherwise the photo is
     * exported, found in or added to the media store, and offered through an ACTION_ATTACH_DATA
     * chooser, with fallbacks when set-as is not supported.
     */
    private void setAsWallpaper(final int position) {
        if (wallpaperEnabled) {

            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
                    !WallpaperHelper.supportsSetAs()) {

                //  Set photo as wallpaper directly from the asset stream
                String photoName = getPhotoPath(position);
                if (photoName != "") {
                    try {

                        // Raised before the write, so the wallpaper-changed broadcast that follows
                        // shows the success toast.
                        wallpaperPending = true;
                        try (InputStream photoStream = getResources().getAssets().open(photoName)) {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(photoStream);
                        }
                    } catch (IOException e) {

                        wallpaperPending = false;
                        Toast.makeText(
                                this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (wallpaperEnabled) {

                //  Select photo to set wallpaper from - this is current image in center view
                String photoName = getPhotoPath(position);
                if (photoName != "") {

                    //  Export the photo to storage and let the user pick an app to set it with
                    Uri uri = exportPhotoToStorage(position, wallpaperEnabled);
                    File f = new File(uri.getPath());
                    final String filePath = f.getAbsolutePath();
                    Uri mediaUri = null;
                    // Looks up the image's row id by its file path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] {filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {

                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                        // Image is among media data. Use the id to construct content URI
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (f.exists()) {

                        // Insert the image information into media store
                        ContentValues values = new ContentValues();
                        // When the scanner has not indexed the file yet, a row holding only its
                        // path is inserted so a content Uri can be handed to other apps.
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (mediaUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri,
                                "image/*");
                        // The MIME type goes both in the intent type and in a mimeType extra for
                        // apps that read the extra.
                        intent.putExtra("mimeType", "image/*");

                        Intent chooserIntent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // The chooser is started with FLAG_ACTIVITY_NEW_TASK so it opens in its
                        // own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // The system chooser starts even when no app takes the photo, so that
                            // case is sent to the fallbacks below.
                            if (!WallpaperHelper.supportsSetAs()) {
                                throw new ActivityNotFoundException();
                            }
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {

                            // Reached when no app takes the photo. The fallback is
                            // WallpaperHelper, or else streaming the asset straight to
                            // WallpaperManager.
                            if (WallpaperHelper.hasFallback()) {

                                // Hands the wallpaper flow to WallpaperHelper's own fallback
                                // screen.
                                WallpaperHelper.showFallback(this);
                            } else {

                                try {
                                    if (photoName != "") {

                                        try {

                                            // Same direct stream write as the pre-GINGERBREAD
                                            // route, with the same pending flag handling.
                                            wallpaperPending = true;
                                            try (InputStream photoStream =
                                                    getResources().getAssets().open(photoName)) {
                                                WallpaperManager manager =
                                                        WallpaperManager.getInstance(this);
                                                manager.setStream(photoStream);
                                            }
                                        } catch (IOException e2) {

                                            wallpaperPending = false;
                                            Toast.makeText(
                                                    this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG
                                            ).show();
                                        }
                                    }
                                } catch (NullPointerException ex) {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. For example, with 10 pages, onPageScrolled on page 9 asks
     * for index 10, which is skipped. instantiateItem returns the adapter's fragment for i,
     * creating it through getItem if there is none, and records it in pageFragments.
     */
    private void updatePageFragment(int i, boolean state, boolean animate) {

        //  Set captions to requested fragment in page adapter
        if ((i >= 0) && (i < pagerAdapter.getCount())) {

            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, i);
            if (f != null) {
                f.setCaptionVisible(state, animate);
            }
        }
    }

    /**
     * Builds an ACTION_SEND for image/jpeg whose EXTRA_STREAM is a content Uri under the app's
     * provider authority, followed by the asset path, and wraps it in a chooser. Returns null when
     * sharing is off or the position has no photo.
     */
    private Intent createShareIntent(final int position) {

        Intent retVal = null;
        if (shareEnabled) {

            Intent shareIntent = null;
            Uri uri = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                final String photoName = getPhotoPath(position);
                if (photoName != "") {
                    uri = Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/" + photoName);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                retVal = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return retVal;
    }

    /**
     * Returns the asset-relative path for index, or "" when the index is out of range or its array
     * entry is blank. For example, an entry "p1.jpg" becomes
     * "Gallery96114/gallery_638896_542273_96114/p1.jpg".
     */
    private String getPhotoPath(final int index) {

        String retVal = "";
        String[] photos =
                getResources().getStringArray(R.array.Gallery96114_photo_files);
        if ((index >= 0) && (index < photos.length) && !"".equals(photos[index])) {
            retVal = "Gallery96114/gallery_638896_542273_96114/" + photos[index];
        }
        return retVal;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; a 20000-byte asset takes reads of 8192,
     * 8192 and 3616 bytes. Both streams are closed in finally, input first, and any IOException is
     * printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        final int BUFFER_SIZE = 8192;

        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));

            byte data[] = new byte[BUFFER_SIZE];
            int count = is.read(data);
            while (count != -1) {
                os.write(data, 0, count);
                count = is.read(data);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Inner class that reads the activity's resources, captionsShown and imageLoader, and keeps a
     * position-to-fragment map so caption changes can reach fragments already built.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        //  Weak references to the pager's content fragments, by position
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {

            // The map entry stays after this, but its reference is cleared, so later lookups for
            // the position yield null.
            super.destroyItem(container, position, object);

            //  Release the destroyed fragment's reference
            WeakReference<Fragment> ref = pageFragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {

            // The page count is the length of the photo file array, read again on each call.
            return getResources().getStringArray(R.array.Gallery96114_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {

            PhotoViewerFragment f = null;
            Resources res = getResources();
            if (res != null) {

                // The three arrays are indexed by the same position, so titles and captions need
                // at least as many entries as photos.
                String[] photos = res.getStringArray(R.array.Gallery96114_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery96114_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery96114_photo_captions);
                if ((photos != null) && (titles != null) && (captions != null)) {

                    String photo = "Gallery96114/gallery_638896_542273_96114/" + photos[position];
                    String title = titles[position];
                    String caption = captions[position];
                    // The fragment starts with whatever caption state holds at the moment it is
                    // created.
                    f = PhotoViewerFragment.newInstance(
                            photo,
                            title,
                            caption,
                            captionsShown,
                            imageLoader
                    );
                }
            }
            return f;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            //  Get the Fragment for the position and store its weak reference in our memory map
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {

                PhotoViewerFragment f = (PhotoViewerFragment) obj;

                //  Remove previous fragment
                WeakReference<Fragment> ref = pageFragments.get(position);
                if (ref != null) {
                    ref.clear();
                }

                //  Add Fragment's Weak reference to our map
                pageFragments.put(position, new WeakReference<Fragment>(f));
            }
            return obj;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It toasts only for the direct stream writes that set
     * wallpaperPending, so wallpapers set through the chooser route or by other apps pass
     * silently.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so that a later wallpaper change from elsewhere does not repeat the
                // toast.
                wallpaperPending = false;
            }
        }
    }
}
