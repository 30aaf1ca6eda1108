/*
 * Shows a set of bundled asset photos full screen in a swipeable pager, one PhotoViewerFragment
 * per page, built from three parallel string arrays of files, titles and captions. A single
 * captionsVisible flag is shared by every page: it is saved and restored with the instance state,
 * toggled from the options menu, and pushed to fragments as pages scroll or are selected. A photo
 * can be shared through a content URI, or set as wallpaper. For wallpaper, once write-storage
 * permission is held, the asset is copied into a public Pictures subfolder, registered with
 * MediaStore and offered through a "set as" chooser, with a direct WallpaperManager write as
 * fallback. A wallpaper-changed receiver confirms only the direct writes.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener; onCreate registers it on the pager after the
 * adapter is set.
 */
public class Gallery96115_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Only positions matter for caption state, so scroll-state changes need no work.
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * Both the page at position and the page after it get the current caption state, without
     * animation. On the last page, position + 1 is out of range and refreshPhotoFragment skips
     * it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    /**
     * The FragmentStatePagerAdapter returns the fragment already attached at a position, so
     * refreshing the selected page updates the existing fragment rather than creating a new one.
     */
    @Override
    public void onPageSelected(int position)
    {
        pager.activeView = null;
        refreshPhotoFragment(position, captionsVisible, false);
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy. The toast
     * appears only when wallpaperPending is set, and setAsWallpaper sets it only before a direct
     * WallpaperManager write. Changes made through the chooser or by other apps pass silently.
     * Clearing the flag limits each direct write to one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Assigned in onCreate; the menu handlers read its current item, so they rely on onCreate
     * having run.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Starts at -1, the same "no position" value that onCreate uses for index_position.
     */
    int pendingPosition = -1;
    /**
     * Never changed in the shown code; while it is true, onCreate jumps to the page given by the
     * launching intent.
     */
    private boolean restorePosition = true;

    /**
     * Static, so a single checker serves every instance of this activity.
     */
    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();
    /**
     * Fixed at construction from the device check; it decides whether the wallpaper entries appear
     * in both menus and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Gives the starting caption state and decides whether the captions menu item is kept.
     */
    private boolean captionsEnabledByDefault;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private AdBanner adBanner = null;
    /**
     * True only between the start of a direct WallpaperManager write and its broadcast or failure.
     */
    private boolean wallpaperPending = false;
    /**
     * The shared caption state; getItem copies it into each new fragment, so fragments built later
     * pick up the latest toggle.
     */
    private boolean captionsVisible;
    private ImageLoader imageLoader = null;

    /**
     * Always 2 when used, matching the case in onRequestPermissionsResult; the rationale dialog
     * reads it when its OK button is pressed.
     */
    private int permissionRequestCode;

    /**
     * Runs before onCreate, so the flags already hold values when the menus and onCreate read
     * them.
     */
    public Gallery96115_Content()
    {
        wallpaperEnabled = !DeviceChecks.isWallpaperUnsupported();
        shareEnabled = true;
        captionsEnabledByDefault = true;
        captionsVisible = captionsEnabledByDefault;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * The possible parent classes come from a string array resource.
     */
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    /**
     * Delegates to the shared static checker, passing the key "material".
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The wallpaper and share entries both use item id 0, so the group id (1 or 3, as added in
     * onCreateContextMenu) tells them apart.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        int current = pager.getCurrentItem();
        // Any position other than -1 counts as a current page; otherwise the item is handed to the
        // superclass.
        if (current != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        // Leads to setAsWallpaper, possibly after a permission request that
                        // completes later in onRequestPermissionsResult.
                        savePhotoWithPermission();
                    }

                    handled = true;
                // Execution continues from case 1 into this case, which only sets handled again
                // and leaves the switch.
                case 2:
                    handled = true;
                    break;

                case 3:
                    if (shareEnabled)
                    {
                        // Returns null when the position has no photo path, so no activity is
                        // started in that case.
                        Intent intent = createShareIntent(current);
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }

                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * The order of steps matters: caption state is restored before the adapter exists, so
     * fragments created by getItem see the right value, and the adapter is attached before
     * setCurrentItem so the requested page exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery96115_activity_title);

        if (savedInstanceState != null)
        {
            // Defaults to true when the bundle lacks the key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsEnabledByDefault;
        }

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver stays registered for the whole
        // life of the activity.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts 20 dp to pixels for the current screen; at a density of 2.0, for example, this
        // gives 40 px between pages.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        pager.setPageMargin(margin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        int pos = -1;

        if (restorePosition)
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // The launching intent may name the starting page; without the extra the value
                // stays -1 and the pager keeps page 0.
                pos = extras.getInt("index_position", -1);
            }

            if (pos != -1)
            {
                // Passing false jumps straight to the page with no swipe animation.
                pager.setCurrentItem(pos, false);
            }
        }

        AdLoader.load(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    /**
     * Group ids 1 and 3 here are what onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Items in the inflated menu are removed when their feature is off, and a share action is then
     * added in code as an always-visible toolbar icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsEnabledByDefault)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // The superclass result decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Without this the receiver registered in onCreate would outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int current;

        switch (item.getItemId())
        {
            case R.id.share:
                // Shares the page currently shown in the pager.
                startActivity(createShareIntent(pager.getCurrentItem()));
                handled = true;
                break;

            case R.id.captions:
                // The current page's caption is animated. Other fragments still reachable through
                // fragmentRefs are updated without animation. Fragments already released get the
                // new state from getItem when they are rebuilt.
                captionsVisible = !captionsVisible;
                current = pager.getCurrentItem();
                refreshPhotoFragment(current, captionsVisible, true);

                // fragmentRefs is keyed by position, so walking 0..count-1 reaches every page that
                // has been instantiated; cleared references yield null and are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    PhotoViewerFragment fragment;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    fragment = (PhotoViewerFragment) ((ref != null) ? ref.get() : null);
                    if ((i != current) && (fragment != null))
                    {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                handled = true;
                break;

            case R.id.set_as_wallpaper:
                // Same route as the context-menu wallpaper entry: check permission, then set the
                // wallpaper.
                savePhotoWithPermission();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Code 2 is the request made by savePhotoWithPermission. Only one permission is requested, so
     * only the first result is checked; on denial nothing further happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsWallpaper(pager.getCurrentItem());
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the same key and default as onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            // Stored under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * The layout must contain the pager and contentAdLayout ids that onCreate looks up.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds a JPEG ACTION_SEND intent whose stream is a content URI: the file provider authority
     * followed by the asset path. For a file entry "a.jpg" this gives
     * ".../provider.FileAssetProvider/Gallery96115/gallery_638896_542273_96115/a.jpg". The intent
     * is wrapped in a chooser. Null is returned when sharing is off or when getPhotoPath returns
     * its empty literal for a missing photo.
     */
    private Intent createShareIntent(int position)
    {
        String path;
        Intent shareIntent = null;

        if (shareEnabled)
        {
            if (shareEnabled)
            {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                path = getPhotoPath(position);
                if (path != "")
                {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/" +
                                    path));
                }
                else
                {
                    shareIntent = null;
                }
            }

            if (shareIntent != null)
            {
                shareIntent = Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    private Uri exportPhotoToStorage(int position, boolean asWallpaper)
    {
        File targetFile = null;
        String sourcePath = getPhotoPath(position);
        Uri targetUri = null;
        // Here targetUri holds the parsed asset path only so its last segment can serve as the
        // file name; it is replaced by the destination below.
        if ((sourcePath != "") && ((targetUri = Uri.parse(sourcePath)) != null))
        {
            String filename;
            String filetype = filename = targetUri.getLastPathSegment();
            // The extension keeps its dot, e.g. ".jpg", so it can be appended directly to a base
            // name.
            filetype = filetype.substring(filetype.lastIndexOf("."));

            if (asWallpaper)
            {
                if ((filename != null) && !"".equals(filename))
                {
                    filetype = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
                else
                {
                    filename = "wallpaper";
                    filetype = ".jpg";
                }
            }
            else if ((filename == null) || "".equals(filename))
            {
                filename = "image";
                filetype = ".jpg";
            }

            File picturesDirectory;
            // From Froyo onward the platform's public Pictures directory is used; older builds
            // assemble the same location from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Long Nails");
            }
            else
            {
                picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                        File.separator + "Long Nails");
            }

            if (!picturesDirectory.exists())
            {
                picturesDirectory.mkdirs();
            }

            String path = picturesDirectory.getAbsolutePath();
            if (path != null)
            {
                // Picks a name not yet taken in the folder, so earlier exports are never
                // overwritten.
                path = uniqueFileUri(path, filename, filetype);
            }

            targetUri = (path != null) ? Uri.parse(path) : null;
            if (targetUri != null)
            {
                targetFile = new File(targetUri.getPath());
            }

            if (targetFile != null)
            {
                try
                {
                    copyAssetToFile(getResources().getAssets().openFd(sourcePath), targetFile);

                    // Asks the media scanner to index the new file so gallery apps and MediaStore
                    // can find it.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                    sendBroadcast(scanIntent);
                }
                catch (IOException exc)
                {
                    // The partial copy is removed, so setAsWallpaper finds no file to offer.
                    exc.printStackTrace();
                    targetFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        return targetUri;
    }

    /**
     * Maps a page position to an asset-relative path, returning the empty literal for positions
     * outside the array or for blank entries. With files {"a.jpg", "b.jpg"}, position 1 gives
     * "Gallery96115/gallery_638896_542273_96115/b.jpg", while positions 2 and -1 give "".
     */
    private String getPhotoPath(int position)
    {
        String path = "";
        String[] images = getResources().getStringArray(R.array.Gallery96115_photo_files);
        if (position >= 0 && position < images.length && !"".equals(images[position]))
        {
            path = "Gallery96115/gallery_638896_542273_96115/" + images[position];
        }

        return path;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(String path, String name, String ext)
    {
        int index = 0;
        String filename = name + ext;
        File file = new File(path, filename);
        while (file.exists())
        {
            index++;
            filename = name + index + ext;
            file = new File(path, filename);
        }

        return "file://" + path + File.separator + filename;
    }

    /**
     * Ends in setAsWallpaper for the current page. With permission already granted it goes there
     * at once. Otherwise it requests permission, first explaining why through a dialog when the
     * system asks for a rationale, and onRequestPermissionsResult resumes the flow under request
     * code 2.
     */
    private void savePhotoWithPermission()
    {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String text = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // Any other button closes the dialog without requesting the
                            // permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery96115_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Takes one of two routes. When the platform is Gingerbread or later, or the helper supports
     * "set as", the photo is exported, resolved to a MediaStore content URI and offered through an
     * ACTION_ATTACH_DATA chooser, falling back to the helper's own screen or a direct write. On
     * older platforms without "set as", the asset stream is written straight to the
     * WallpaperManager.
     */
    private void setAsWallpaper(int position)
    {
        Uri exportUri = null;
        if (wallpaperEnabled)
        {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAs())
            {
                if (wallpaperEnabled)
                {
                    String path = getPhotoPath(position);
                    if (path != "")
                    {
                        exportUri = exportPhotoToStorage(position, wallpaperEnabled);
                        File wallpaperFile = new File(exportUri.getPath());
                        String wallpaperFilename = wallpaperFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks up an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ", new String[]
                                        {wallpaperFilename}, null);
                        if (cursor != null && cursor.moveToFirst())
                        {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int id = cursor.getInt(columnIndex);
                            // A matching row becomes a content URI of the form
                            // EXTERNAL_CONTENT_URI/<id>.
                            exportUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        }
                        else if (wallpaperFile.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, wallpaperFilename);
                            // If the scanner has not indexed the file yet, a row is inserted for
                            // it directly, which also yields a content URI.
                            exportUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else
                        {
                            exportUri = null;
                        }
                        // Closed in every branch once the id has been read.
                        if (cursor != null)
                        {
                            cursor.close();
                        }

                        if (exportUri != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(exportUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in a task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try
                            {
                                // The system chooser starts even when no app takes the photo, so
                                // that case is sent to the fallbacks below.
                                if (!WallpaperHelper.supportsSetAs())
                                {
                                    throw new ActivityNotFoundException();
                                }
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException exc)
                            {
                                if (WallpaperHelper.hasFallback())
                                {
                                    WallpaperHelper.showFallback(this);
                                }
                                else
                                {
                                    // No app handles "set as": apply the asset directly as wallpaper.
                                    try
                                    {
                                        if (path != "")
                                        {
                                            try
                                            {
                                                // Set before the write so the wallpaper-changed
                                                // broadcast it triggers shows the success toast.
                                                wallpaperPending = true;
                                                // try-with-resources closes the asset stream whether
                                                // or not setStream succeeds.
                                                try (InputStream imageStream = getResources().getAssets().open(path))
                                                {
                                                    WallpaperManager.getInstance(this).setStream(imageStream);
                                                }
                                            }
                                            catch (IOException exc2)
                                            {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException exc3)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (wallpaperEnabled)
            {
                String path = getPhotoPath(position);
                if (path != "")
                {
                    try
                    {
                        // Same direct write as the fallback above: the flag is raised first so the
                        // receiver reports success, and cleared again if reading the asset fails.
                        wallpaperPending = true;
                        try (InputStream imageStream = getResources().getAssets().open(path))
                        {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        }
                    }
                    catch (IOException exc)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * A state-saving adapter with one page per entry in the photo file array. fragmentRefs maps
     * each position to a weak reference to its live fragment, so the activity can reach pages
     * without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The map entry stays, but its cleared reference now yields null, so later lookups
            // skip this page.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
            {
                ref.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // Re-reads the resource array on each call; the file array alone sets the page count.
            return getResources().getStringArray(R.array.Gallery96115_photo_files).length;
        }

        /**
         * Builds the page from the same index in all three arrays, so the title and caption arrays
         * must be at least as long as the file array. The caption state is copied in at creation
         * time.
         */
        @Override
        public final Fragment getItem(int position)
        {
            PhotoViewerFragment f = null;

            Resources res = getResources();
            if (res != null)
            {
                String[] files = res.getStringArray(R.array.Gallery96115_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery96115_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery96115_photo_captions);

                if ((files != null) && (titles != null) && (captions != null))
                {
                    f = PhotoViewerFragment.newInstance("Gallery96115/gallery_638896_542273_96115/" + files[position],
                            titles[position], captions[position], captionsVisible, imageLoader);
                }
            }

            return f;
        }

        /**
         * Runs both when the pager creates pages and when refreshPhotoFragment asks for one; each
         * time, it records the returned fragment and clears any older reference held for that
         * position.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null)
            {
                PhotoViewerFragment f = (PhotoViewerFragment) fragment;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }

            return fragment;
        }
    }

    /**
     * The parameter shadows the field of the same name. The bounds check turns calls for -1, or
     * for position + 1 on the last page, into no-ops. For example, with 5 photos onPageScrolled(4,
     * ...) also asks for position 5, which returns here.
     */
    private void refreshPhotoFragment(int position, boolean captionsVisible, boolean animate)
    {
        if (position < 0 || position >= pagerAdapter.getCount())
        {
            return;
        }

        // Returns the fragment already held for the position, or creates it through getItem.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
        if (fragment != null)
        {
            fragment.setCaptionVisible(captionsVisible, animate);
        }
    }

    /**
     * Streams an asset into a file through an 8 KiB buffer (8192 bytes), reading until read
     * returns -1 at end of stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException
    {
        final int BUF_SIZE = 1024 * 8;

        InputStream in = null;
        OutputStream out = null;

        try
        {
            byte[] buf = new byte[BUF_SIZE];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len;
            while ((len = in.read(buf)) != -1)
            {
                // Only len bytes are written, since the final read usually fills just part of the
                // buffer.
                out.write(buf, 0, len);
            }
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
            throw exc;
        }
        finally
        {
            // Closing the output also flushes its buffer; a failure there is rethrown so the
            // caller treats the copy as failed.
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException exc2)
            {
                exc2.printStackTrace();
                throw exc2;
            }
        }
    }
}
