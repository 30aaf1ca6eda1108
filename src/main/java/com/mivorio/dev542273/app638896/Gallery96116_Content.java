/*
 * Shows a swipeable full-screen viewer over images bundled as app assets, whose file names, titles
 * and captions come from parallel string-array resources. The PhotoPagerAdapter builds one
 * PhotoViewerFragment per page and keeps weak references to them, so page callbacks and the
 * captions menu item can push the activity-wide captionState into visible pages; that flag
 * survives recreation through the saved instance state. Menu and context-menu actions either share
 * the current photo through a content provider URI or set it as wallpaper. The wallpaper route
 * first asks for storage write permission, then copies the asset into the public Pictures folder,
 * registers it with the media store and offers an attach-data chooser, falling back to writing the
 * asset directly through WallpaperManager. A receiver registered in onCreate and unregistered in
 * onDestroy turns the wallpaper-changed broadcast into a success toast when a direct set is
 * pending.
 */
package com.mivorio.dev542273.app638896;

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

public class Gallery96116_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * consults it.
	 */
	static private ParentActivityChecker parentChecker = new ParentActivityChecker();

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * resume the wallpaper action.
	 */
	private static final int WALLPAPER_PERMISSION = 2;

	int					selectedIndex			= -1;
	private boolean		indexEnabled			= true;
	/**
	 * When the device reports wallpapers unsupported, the wallpaper menu and context items are not
	 * offered and setAsWallpaper returns at once.
	 */
	private boolean		wallpaperEnabled		= !DeviceChecks.isWallpaperUnsupported();
	private boolean		shareEnabled			= true;
	private boolean		captionsEnabled			= true;
	/**
	 * Final so the same receiver object registered in onCreate is the one unregistered in
	 * onDestroy.
	 */
	private final Receiver wallpaperReceiver		= new Receiver();
	private AdBanner	adBanner				= null;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
	 * receiver, so the success toast appears only for wallpapers this screen set itself.
	 */
	private boolean		wallpaperPending		= false;
	/**
	 * Current caption visibility applied to every page; onCreate replaces this initial value with
	 * the saved one or with captionsEnabled.
	 */
	private boolean		captionState			= captionsEnabled;
	private ImageLoader	imageLoader				= null;
	PhotoPagerAdapter		pagerAdapter;
	PhotoViewPager			viewPager;
	/**
	 * Kept in a field because the rationale dialog's click listener reads it later, after
	 * requestStoragePermission has returned.
	 */
	private int permissionRequestCode;

// Functions

	private Uri exportPhoto(int listIndex, boolean isWallpaper)
	{
		File outFile = null;
		
		String photoPath = getPhotoPath(listIndex);
		if (photoPath != "")
		{
	        Uri assetUri = Uri.parse(photoPath);
	        if (assetUri != null)
	        {
	        	String fileName = assetUri.getLastPathSegment();
	        	String fileExt = fileName.substring(fileName.lastIndexOf("."));
	        	String fileBase;
	        	if (isWallpaper)
	        	{
	        		if (fileName != null && !"".equals(fileName))
	        		{
	        			fileExt = fileName.substring(fileName.lastIndexOf("."));
		    		    // Wallpaper exports share the base name "wallpaper", so repeated exports
		    		    // become wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri.
		    		    fileBase = "wallpaper";
		    		}
		    		else
		    		{
			    		fileBase = "wallpaper";
			    		fileExt = ".jpg";
		    		}
	        	}
	        	else
	        	{
	        		if (fileName != null && !"".equals(fileName))
	        		{
		    		    fileBase = fileName;
		    		}
		    		else
		    		{
			    		fileBase = "image";
			    		fileExt = ".jpg";
		    		}
	        	}
	        	File dir;
	        	// From API 8 the public Pictures directory comes from the platform; older releases
	        	// build the same path by hand under external storage.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		        {
			        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "" + File.separator + "Long Nails");
		        }
		        else
		        {
			        dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Long Nails");
		        }
		        if (!dir.exists())
		    	{
		    		// mkdirs also creates any missing parent folders.
		    		dir.mkdirs();
		    	}
		        String dirPath = dir.getAbsolutePath();
		        Uri fileUri = null;
		        if (dirPath != null)
		        {
		        	String fileUriString = uniqueFileUri(dirPath, fileBase, fileExt);
		        	if (fileUriString != null)
	        		{
	        			fileUri = Uri.parse(fileUriString);
	        			if (fileUri != null)
	        			{
	        				outFile = new File(fileUri.getPath());
	        			}
	        		}
		        }
	        	if (outFile != null)
			    {
			    	try
			    	{
					    // AssetManager.openFd only opens assets stored uncompressed in the APK.
					    // For any other asset it throws, and that lands in the IOException handler
					    // below, which removes the partial copy and tells the user.
					    AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
					    copyAssetToFile(afd, outFile);
					    
					    // Tell the media scanner about the new file so that it is immediately available to the user.
					    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

					    return fileUri;
			    	}
			    	catch (IOException e)
			    	{
					    e.printStackTrace();
					    outFile.delete();
					    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					    return fileUri;
				    }	
			    }
		    }
		}
	    return null;
	}
	
	private static String uniqueFileUri(String baseDir, String baseName, String baseExt)
    {
    	// Tries baseName+baseExt first, then appends 1, 2, 3 and so on until no file of that name
    	// exists. Example: wallpaper.jpg and wallpaper1.jpg present gives wallpaper2.jpg.
    	String outputName = baseName + baseExt;
        File file = new File(baseDir, outputName);

    	int index = 0;
        while (file.exists())
        {
        	index++;
    		outputName = baseName + index + baseExt;
        	file = new File(baseDir, outputName);
        }
        return "file://" + baseDir + File.separator + outputName;
    }
	
	private void requestStoragePermission()
	{
		// Stored before any dialog appears so the deferred positive-button handler requests with
		// the same code onRequestPermissionsResult checks.
		permissionRequestCode = WALLPAPER_PERMISSION;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery96116_Content.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// A rationale is shown when the user has denied before; only the OK button goes on to
			// request the permission, and Cancel leaves the dialog with no further action.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery96116_Content.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				final String messageText = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener onChoice = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch( which ) {
							case DialogInterface.BUTTON_POSITIVE :
								ActivityCompat.requestPermissions(Gallery96116_Content.this,
										new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										permissionRequestCode);
								break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(messageText)
						.setPositiveButton(android.R.string.ok, onChoice)
						.setNegativeButton(android.R.string.cancel, onChoice)
						.create().show();

			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					WALLPAPER_PERMISSION);
			}
		}
		else
		{
			// Permission already held, so the current page goes straight to setAsWallpaper;
			// otherwise the flow resumes in onRequestPermissionsResult.
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	private void updateCaption(int index, boolean visible, boolean animate)
	{
		// The bounds check makes the pageIndex+1 call from onPageScrolled harmless on the last
		// page.
		if (index >= 0 && index < pagerAdapter.getCount())
    	{
            // Goes through instantiateItem, which hands back the fragment for that position and
            // records it in the adapter's fragments map.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null)
            {
            	fragment.setCaptionVisible(visible, animate);
            }
    	}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels)
	{
		// While a swipe is in progress, the page being left and the one coming in both get the
		// current caption state without animation, so the incoming page already matches.
		updateCaption(pageIndex, captionState, false);
		updateCaption(pageIndex+1, captionState, false);
	}

	@Override
	public void onPageSelected(int pageIndex)
	{
		viewPager.activeView = null;
		updateCaption(pageIndex, captionState, false);
	}

	private static void copyAssetToFile (AssetFileDescriptor srcAsset, File dstFile) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			// Streams the asset in 8 KB chunks until read returns -1. Errors are logged and
			// rethrown so exportPhoto's handler can clean up.
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(srcAsset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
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
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Intent createShareIntent(int listIndex)
	{
		// Returns a chooser around an ACTION_SEND intent, or null when sharing is disabled or the
		// index has no photo path.
		Intent pictureIntent = null;

		if (shareEnabled == false)
		{
			return null;
		}
		
		if (shareEnabled)
		{
			pictureIntent = new Intent(Intent.ACTION_SEND);
			pictureIntent.setType("image/jpeg");
		    String photoPath = getPhotoPath(listIndex);
	    	if (photoPath != "")
		    {
				// The asset path becomes the URI path after the provider authority, so the stream
				// extra names the same asset getPhotoPath produced.
				Uri assetUri = Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/" + photoPath);
				pictureIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
		    }
	    	else
	    	{
	    		pictureIntent = null;
	    	}
		}
		
		Intent chooserIntent = null;
		if (pictureIntent != null)
		{
			chooserIntent = Intent.createChooser(pictureIntent, getString(R.string.share_using));
		}
		return chooserIntent;
	}

	private String getPhotoPath(int listIndex)
	{
	    // Maps a list index to an asset path, or to "" for an out-of-range index or a blank entry.
	    // Example: entry "a.jpg" at index 0 gives
	    // "Gallery96116/gallery_638896_542273_96116/a.jpg".
	    String[] photoFilenames = getResources().getStringArray(R.array.Gallery96116_photo_files);
        
	    if (listIndex >= 0 && listIndex < photoFilenames.length)
	    {
	    	String filename = photoFilenames[listIndex];
	    	if (!"".equals(filename))
	    	{
	    		return "Gallery96116/gallery_638896_542273_96116/" + filename;
	    	}
	    }
	    return "";
	}

	private void setAsWallpaper(int listIndex)
	{
		if (wallpaperEnabled == false)
		{
			return;
		}

		// Releases before Gingerbread without set-as support skip export and chooser and write the
		// asset stream directly as the wallpaper. The pending flag is raised first so the
		// resulting wallpaper-changed broadcast shows the success toast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperHelper.supportsSetAs() == false)
		{
			String wallpaperPath = getPhotoPath(listIndex);
			if (wallpaperPath != "")
			{
				try
				{
					wallpaperPending = true;
					try (InputStream ins = getResources().getAssets().open(wallpaperPath))
					{
						WallpaperManager.getInstance(this).setStream(ins);
					}
				}
				catch (IOException e)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}

		if (wallpaperEnabled == false)
		{
			return;
		}
		
		String wallpaperPath = getPhotoPath(listIndex);
		if (wallpaperPath == "")
		{
			return;
		}

        // wallpaperEnabled is true at this point, so the export is written under the "wallpaper"
        // base name.
        Uri fileUri = exportPhoto(listIndex, wallpaperEnabled);

		// Find the exported image in the media store, or register it there.
		Uri contentUri = null;
		long imageId = 0;
		File file = new File(fileUri.getPath());
		String path = file.getAbsolutePath();
		// Looks up an existing media store row whose DATA column equals the exported file's
		// absolute path.
		Cursor cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
		if (cur != null && cur.moveToFirst())
		{
			imageId = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			// Builds the row's content URI by appending its id to the external images URI.
			contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
		}
		else
		{
			// A new row is inserted only for a file that exists; after a failed copy contentUri
			// stays null and nothing further happens.
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, path);
				contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		if (cur != null)
		{
			cur.close();
		}
		if (contentUri != null)
		{
			// ACTION_ATTACH_DATA with an image type lets other apps, such as wallpaper setters,
			// receive the photo; the type is also sent as a "mimeType" extra.
			Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			attachIntent.setDataAndType(contentUri, "image/*");
			attachIntent.putExtra("mimeType", "image/*");

			Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try
			{
				// The system chooser starts even when no app takes the photo, so that case is
				// sent to the fallbacks below.
				if (!WallpaperHelper.supportsSetAs())
				{
					throw new ActivityNotFoundException();
				}
				startActivity(chooserIntent);
			}
			catch (ActivityNotFoundException e)
			{
				// Fallback order: WallpaperHelper's own fallback if it has one, otherwise a direct
				// setStream of the asset with the same pending-flag handling as the early branch.
				if (WallpaperHelper.hasFallback())
				{
					WallpaperHelper.showFallback(this);
				}
				else
				{					
					try
					{
						String wallpaperPath2 = getPhotoPath(listIndex);
						if (wallpaperPath2 != "")
						{
							try
							{
								wallpaperPending = true;
								try (InputStream ins = getResources().getAssets().open(wallpaperPath2))
								{
									WallpaperManager.getInstance(this).setStream(ins);
								}
							}
							catch (IOException ee)
							{
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					}
					catch(NullPointerException exx)
					{
						
					}
				}
			}
		}
	}

// Object to access fragment pages

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
		/**
		 * Position-to-fragment weak references, filled by instantiateItem and cleared by
		 * destroyItem, so the captions toggle can reach live pages without keeping destroyed
		 * fragments alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
        
        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        // Returns the page at the specified position.
        @Override
        public Fragment getItem(int listIndex)
        {
        	Resources resources = getResources();
        	if (resources != null)
        	{
            	// The three arrays are indexed in parallel, so the title and caption arrays must
            	// be at least as long as the file array that getCount uses.
            	String[] fileArray = resources.getStringArray(R.array.Gallery96116_photo_files);
            	String[] titleArray = resources.getStringArray(R.array.Gallery96116_photo_titles);
            	String[] captionArray = resources.getStringArray(R.array.Gallery96116_photo_captions);

            	if (fileArray != null && titleArray != null && captionArray != null)
            	{
            	    String pictureFilename = "Gallery96116/gallery_638896_542273_96116/" + fileArray[listIndex];
            	    String pictureTitle = titleArray[listIndex];
            	    String pictureCaption = captionArray[listIndex];
            	    // Passing captionState at creation means pages built after a toggle start in
            	    // the current state.
            	    return PhotoViewerFragment.newInstance(pictureFilename, pictureTitle, pictureCaption, captionState, imageLoader);
            	}
        	}
    		return null;
        }

        // Returns the number of pages available.
        @Override
        public int getCount()
        {
            // The count is the length of the file-name array, re-read from resources on each call.
            return getResources().getStringArray(R.array.Gallery96116_photo_files).length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Only the reference is cleared; the map entry stays, so later lookups find a
            // reference whose get returns null.
            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if (fragmentRef != null)
            {
            	fragmentRef.clear();
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                // A re-instantiated position replaces its earlier reference.
                WeakReference<Fragment> fragmentRef = fragments.get(position);
                if (fragmentRef != null)
                {
                	fragmentRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

	private final class Receiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
			// Wallpaper changes made through the chooser or by other apps leave the flag false, so
			// they produce no toast.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
	    }
	}

	// MivorioActivity functions

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery96116_activity_title);
		if (savedInstanceState != null)
		{
			// Falls back to visible captions when the bundle lacks the key.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionState = captionsEnabled;
		}
		imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, filter);
		
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());	        
        viewPager = findViewById(R.id.pager);
        // 20 dp gap between pages converted to pixels; at density 2.0 this is 40 px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setOnPageChangeListener(this);

        if (indexEnabled)
	    {
			int photoIndex = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				// The launching intent may carry "index_position"; -1 means none, and the pager
				// stays on its first page.
				photoIndex = extras.getInt("index_position", -1);
		    }
			if (photoIndex != -1)
			{
				viewPager.setCurrentItem(photoIndex, false);
			}
	    }

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// Ads are placed into contentAdLayout, which the photo_main layout must provide.
		AdLoader.load(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);
		if (outState != null)
		{
	        // Read back under the same key in onCreate and onRestoreInstanceState.
	        outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
        super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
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
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case WALLPAPER_PERMISSION:
				// An empty result array is treated like a denial, so nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Uses whichever page is current when the result arrives.
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Disable overflow menu items.
        if (menu != null)
        {
        	// Items from the inflated menu are removed according to the feature flags.
        	if (captionsEnabled == false)
		    {		    					
				menu.removeItem(R.id.captions);
		    }
	        if (wallpaperEnabled == false)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
            	
        }
		if (shareEnabled)
		{
	    	// Share is added in code, not inflated, and shown on the toolbar with its own icon.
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
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.set_as_wallpaper:
				{
					requestStoragePermission();
					return true;
				}
			case R.id.captions:
				{
					// Flips the shared caption flag.
					captionState = captionState == false;
					
					int index = viewPager.getCurrentItem();
					// Only the current page animates; the other live pages below switch instantly.
					updateCaption(index, captionState, true);
			
					{
						// Show caption in adjacent pages.
						for (int i=0; i<pagerAdapter.getCount(); ++i)
						{
							WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);
                            PhotoViewerFragment fragment = null;
                            if (fragmentRef != null)
                            {
                                fragment = (PhotoViewerFragment)fragmentRef.get();
                            }
                            if (i != index && fragment != null)
							{
	        					fragment.setCaptionVisible(captionState, false);
							}
						}
					}
					return true;
				}
			case R.id.share:
				{
					startActivity(createShareIntent(viewPager.getCurrentItem()));
					return true;
				}
			default:
				{
					return super.onOptionsItemSelected(item);
				}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context items are told apart by group id: 1 for wallpaper and 3 for share, matching
		// onCreateContextMenu.
		int index = viewPager.getCurrentItem();
		if (index != -1)
		{
			switch (item.getGroupId())
			{
				case 1:		
					if (wallpaperEnabled)
					{
						requestStoragePermission();
					}
					return true;
				case 2:
					{
					}
					return true;
				case 3:
					{
						if (shareEnabled)
						{
							Intent shareIntent = createShareIntent(index);
							if (shareIntent != null)
							{
								startActivity(shareIntent);
							}
						}
					}
					return true;
				}
			}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			// Group ids 1 and 3 select the branches in onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	
    @Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	};
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// Reachability is decided by the shared checker with the "material" argument.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Candidate parent activity class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentView()
	{
		// This layout must contain the pager and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_main);
	}
}
