/*
 * Shows a swipeable gallery of packaged asset photos, one PhotoViewerFragment per page, built from
 * three parallel string arrays of file names, titles and captions. A single captionsShown flag is
 * shared by the pager adapter, the page-change callbacks and the captions menu item, and it is
 * saved and restored under the "CaptionState" key. Share and wallpaper actions from the options
 * and context menus map the pager's current index to an asset path through photoPath. The
 * wallpaper action first asks for external storage write permission, then copies the asset into a
 * public Pictures subfolder, gives it a MediaStore content Uri and offers a system "set as"
 * chooser, with WallpaperManager as a direct fallback. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only when a direct wallpaper set is pending.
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
 * The activity is its own page-change listener, so it can push the shared caption state to pages
 * as they scroll into view.
 */
public class Gallery96117_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Adapter for the photos pager
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		//use a map to cache reference to fragments
		Map<Integer, WeakReference<Fragment> > fragments = new HashMap<Integer, WeakReference<Fragment> >();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// After the base class removes the page, its weak reference is cleared so the captions
			// loop in onOptionsItemSelected no longer reaches it. The map entry stays, now holding
			// an empty reference.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> wRef = fragments.get(position);
			if (wRef != null) {
				wRef.clear();
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getCount()
		 */
		@Override
		public final int getCount() {
			// Page count comes from the file array alone, and getItem indexes the title and
			// caption arrays with the same position, so those two arrays must be at least this
			// long.
			return getResources().getStringArray(R.array.Gallery96117_photo_files).length;
		}

		/*
		 * (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
		@Override
		public final Fragment getItem(int position) {
			// Returns null when resources or any of the three arrays are unavailable.
			PhotoViewerFragment newFragment = null;
			Resources r = getResources();
			if (r != null) {
				String[] photoFiles = r.getStringArray(R.array.Gallery96117_photo_files);
				String[] photoTitles = r.getStringArray(R.array.Gallery96117_photo_titles);
				String[] photoCaptions = r.getStringArray(R.array.Gallery96117_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The asset path uses the same folder prefix as photoPath, e.g. entry "a.jpg"
					// becomes Gallery96117/gallery_638896_542273_96117/a.jpg. The page also
					// receives the captionsShown value in force when it is created.
					String photoFile = "Gallery96117/gallery_638896_542273_96117/" + photoFiles[position];
					String photoTitle = photoTitles[position];
					String photoCaption = photoCaptions[position];
					//prepare to return a new fragment
					newFragment = PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionsShown, imageLoader);
				}
			}
			return newFragment;
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base call hands back the fragment the manager already holds for this position,
			// or builds one through getItem. Either way the map is repointed at the returned
			// fragment, and updateFragmentCaption calls this method only to look a page up.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				// The cast holds because getItem only ever produces PhotoViewerFragment instances.
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment; 
				WeakReference<Fragment> wRef = fragments.get(position);
				if (wRef != null) {
					wRef.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return fragment;
		}
	};
	
	/**
	 * Reacts to ACTION_WALLPAPER_CHANGED. The flag is set only on the direct WallpaperManager
	 * paths, and clearing it here means one set gives one toast. Sets made through the chooser
	 * leave the flag down, so they show nothing.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	};
	
	/**
	 * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int SetWallpaperPermissionRequest = 2;
	
	private static ParentActivityChecker parentChecker = new ParentActivityChecker();

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	private int permissionRequestCode; 
	int currentPosition = -1;
	/**
	 * When true, onCreate opens the page named by the launching intent's index_position extra.
	 */
	private boolean restoreIndex = true;
	/**
	 * Decided once per instance. It hides the wallpaper entries in both menus and gates
	 * setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceChecks.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private AdBanner adBanner = null;
	/**
	 * Raised just before a direct WallpaperManager.setStream and lowered when that fails or when
	 * the receiver has shown its toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Holds only a starting value; onCreate and onRestoreInstanceState overwrite it from saved
	 * state.
	 */
	private boolean captionsShown = captionsEnabled;
	private ImageLoader imageLoader = null;

	/**
	 * Copies the photo at the given index to storage, and returns its Uri, or
	 * null if there is no photo at that index.
	 * 
	 * @param index
	 *            Index of the photo to copy
	 * @param forWallpaper
	 *            If true, copies the file as 'wallpaper.*'
	 * @return A Uri to the file, or null if there is no photo at that index
	 */
	private Uri exportPhoto(final int index, boolean forWallpaper) {
		// An empty path means there is no photo at this index, and the method then returns null.
		String photoPath = photoPath(index);
		if (photoPath != "") {
			Uri photoUri = Uri.parse(photoPath);
			if (photoUri != null) {
				String filename = photoUri.getLastPathSegment();
				String extension = filename.substring(filename.lastIndexOf("."));
				// For wallpaper the base name is replaced and the extension kept, e.g. beach.png
				// is exported as wallpaper.png, or as wallpaper1.png if that name is taken.
				if (forWallpaper) {
					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						extension = ".jpg";
					} else {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}
				File outDir = null;
				// From FROYO on, the public Pictures directory API is used; older versions build
				// the same Pictures subfolder under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							, File.separator + "Long Nails");
				} else {
					outDir = new File(Environment.getExternalStorageDirectory() + File.separator
							+ "Pictures" + File.separator + "Long Nails");
				}
				if (!outDir.exists()) {
					outDir.mkdirs();
				}
				String outFileUriString = outDir.getAbsolutePath();
				if (outFileUriString != null) {
					outFileUriString = uniqueFileUri(outFileUriString, filename, extension);
				}
				Uri outFileUri = null;
				File outFile = null;
				if (outFileUriString != null) {
					// The File used for copying and the Uri sent to the scanner are both parsed
					// from the same string, so they name the same file.
					outFileUri = Uri.parse(outFileUriString);
					if (outFileUri != null) {
						outFile = new File(outFileUri.getPath());
					}
				}
				if (outFile != null) {
					try {
						// openFd throws an IOException for assets stored compressed in the
						// package, which lands in the catch below.
						AssetFileDescriptor aFd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(aFd, outFile);
						// The scan broadcast gets the copy indexed, and setAsWallpaper later looks
						// the copy up in MediaStore by its path.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outFileUri); 
						sendBroadcast(scanIntent);
						return outFileUri;
					} catch (IOException e) {
						// The partial copy is removed, so setAsWallpaper offers nothing.
						e.printStackTrace();
						outFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// Returns null here when no output path could be built, or the deleted file's Uri
				// after a failed copy.
				return outFileUri;
			}
		}
		return null;
	}
	
	private static String uniqueFileUri(String dirPath, String filenameStart, String fileExtension) {
		String outFileName = filenameStart + fileExtension;
		int fileRevisionCount = 0;
		File outFile = new File(dirPath, outFileName);
		while (outFile.exists()) {
			fileRevisionCount++;
			outFileName = filenameStart + Integer.toString(fileRevisionCount) + fileExtension;
			outFile = new File(dirPath, outFileName);
		}
		return "file://" + dirPath + File.separator + outFileName;
	}
	
	/**
	 * Prompts for Wallpaper permissions if necessary, then sets the current
	 * photo as the wallpaper
	 */
	private void requestWallpaperPermissionAndSet() {
		// Set before branching because the dialog listener reads this field later, after this
		// method has returned.
		permissionRequestCode = SetWallpaperPermissionRequest;
		// When the permission is already granted, the current page is set at once. Otherwise the
		// answer arrives in onRequestPermissionsResult, which sets the page that is current at
		// that moment.
		if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			    // Show an expanation to the user *asynchronously* -- don't block
			    // this thread waiting for the user's response! After the user
			    // sees the explanation, try again to request the permission.
				DialogInterface.OnClickListener permDialogListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery96117_Content.this,
					                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                permissionRequestCode);
						    break;

						// Declining drops the request; nothing more happens until the user picks
						// the action again.
						case DialogInterface.BUTTON_NEGATIVE:
						    // No button clicked
						    break;
						}
					}
				};
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.file_save_permission_request))
					.setPositiveButton(android.R.string.ok, permDialogListener)
					.setNegativeButton(android.R.string.cancel, permDialogListener).create().show();
			} else {

		        // No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                SetWallpaperPermissionRequest);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	/**
	 * Updates the caption visibility on a single fragment
	 * @param position The desired fragment index
	 * @param captionVisible The desired caption visibility state
	 * @param animate Fades the caption; true only when the user toggles captions
	 */
	private void updateFragmentCaption(int position, boolean captionVisible, boolean animate) {
		// The bounds check keeps onPageScrolled's position + 1 from going past the last page.
		if (position >= 0 && position < adapter.getCount()) {
			// Goes through instantiateItem, so a page that has not been built yet is created by
			// getItem rather than skipped.
			PhotoViewerFragment updateFragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
			if (updateFragment != null) {
				updateFragment.setCaptionVisible(captionVisible, animate);
			}
		}
	}

	/**
	 * Copies the asset into destFile in 8 KB chunks. The streams are closed in the finally block,
	 * and an IOException from the copy or from closing is logged and rethrown to exportPhoto.
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcAFD, File destFile) throws IOException {
		byte[] buffer = new byte[8192];
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		try{
			is = new BufferedInputStream(srcAFD.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			int read = -1;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}finally{
			try{
				if (is !=null)
					is.close();
				if (os != null)
					os.close();
			}catch(IOException e){
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Wraps an ACTION_SEND for image/jpeg in a chooser. The stream is a content Uri on the app's
	 * FileAssetProvider authority with the asset path appended. Returns null when sharing is off
	 * or the index has no photo.
	 */
	private Intent shareIntent(final int photo) {
		if (shareEnabled) {
			Intent shareIntent = null;
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String photoPath = photoPath(photo);
				if (photoPath != "") {
					Uri photoUri = Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/"
						+ photoPath);
					shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
				} else {
					shareIntent = null;
				}
			}
			Intent chooserIntent = null;
			if (shareIntent != null) {
				chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
			return chooserIntent;
		}
		return null;
	}
	
	/**
	 * Maps a pager index to its asset path. It returns the empty literal when the index is out of
	 * range or the array entry is empty, and callers test for exactly that result.
	 */
	private String photoPath(final int index) {
		String photoPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery96117_photo_files);
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
			photoPath = "Gallery96117/gallery_638896_542273_96117/" + photoFiles[index];
		}
		return photoPath;
	}
	
	/**
	 * Sets the wallpaper image
	 * @param photo Index of the desired photo
	 */
	private void setAsWallpaper(final int photo) {
		if (wallpaperEnabled) {
			// The chooser route runs on GINGERBREAD and later, or when WallpaperHelper reports
			// set-as support. Older devices without that support go to the direct WallpaperManager
			// branch further down.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
				if (wallpaperEnabled) {
					Uri exportedFile = null;
					String photoPath = photoPath(photo);
					if (photoPath != "") {
						// wallpaperEnabled is true here, so the copy is named "wallpaper" with the
						// photo's extension.
						exportedFile = exportPhoto(photo, wallpaperEnabled);
						Uri contentUri = null;
						File imageFile = new File(exportedFile.getPath());
						String filePath = imageFile.getAbsolutePath();
						// Looks for an existing MediaStore row by the copy's absolute path in the
						// DATA column. If the scanner has not yet indexed the copy but the file
						// exists, a row is inserted, so the chooser still gets a content Uri.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, 
								MediaStore.Images.Media.DATA + "=? ", 
								new String[]{ filePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							// A row id of 42, for example, gives EXTERNAL_CONTENT_URI with "/42"
							// appended.
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, filePath);
							contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}
						if (contentUri != null) {
							Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
							i.setDataAndType(contentUri, "image/*");
							i.putExtra("mimeType", "image/*");
							Intent wallpaperChooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
							wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								// The system chooser starts even when no app takes the photo, so
								// that case is sent to the fallbacks below.
								if (!WallpaperHelper.supportsSetAs()) {
									throw new ActivityNotFoundException();
								}
								startActivity(wallpaperChooser);
							} catch (ActivityNotFoundException e) {
								// Fallback try the old way
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										if (photoPath != "") {
											try {
												// The flag goes up before setStream so the
												// WALLPAPER_CHANGED broadcast that follows shows the
												// toast. It goes down again on failure, so a later
												// change made elsewhere shows nothing.
												wallpaperPending = true;
												try (InputStream is = getResources().getAssets().open(photoPath)) {
													WallpaperManager.getInstance(this).setStream(is);
												}
											} catch (IOException e2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
										// Ignored: the wallpaper simply stays unchanged
									}
								}
							}
						}
					}
				}
			} else {
				// The same direct path for old devices, reading the packaged asset rather than an
				// exported copy.
				String photoPath = photoPath(photo);
				if (photoPath != "") {
					try {
						wallpaperPending = true;
						try (InputStream is = getResources().getAssets().open(photoPath)) {
							WallpaperManager.getInstance(this).setStream(is);
						}
					} catch (IOException e2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe, both the page at position and the next one get the current caption state,
	 * without animation.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//transition captions between photos based on swipe position
		updateFragmentCaption(position, captionsShown, false);
		updateFragmentCaption(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.activeView = null;
		updateFragmentCaption(position, captionsShown, false);
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#getActivityTypeForAnalytics()
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#getHandleCustomWindowColor()
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#getParentClassNamesArray()
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#isDetailActivity()
	 */
	@Override
	protected boolean isDetailActivity() {
		return true;	
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#isParentReachable()
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#isToolbarEnabled()
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean processed = false;
		// Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
		// without any action.
		int photo = pager.getCurrentItem();
		if (photo != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					requestWallpaperPermissionAndSet();
				}
				processed = true;
				break;
			case 2:
				processed = true;
				break;
			case 3:
				if (shareEnabled) {
					Intent chooserIntent = shareIntent(photo);
					if (chooserIntent != null) {
						startActivity(chooserIntent);
					}
				}
				processed = true;
				break;
			default:
				processed = super.onContextItemSelected(item);
				break;
			}
		} else {
			processed = super.onContextItemSelected(item);
		}
		
		return processed;
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery96117_activity_title);
		// Saved state wins over the default, and a missing key reads as true.
		if (savedInstanceState!=null)
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		else 
			captionsShown = captionsEnabled;
		imageLoader = ImageLoader.getInstance(this);
		// Registered here and unregistered in onDestroy, so wallpaper changes are seen for the
		// activity's whole lifetime.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		//Create the adapter that will return a fragment containing the appropriate photo
	    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
	    pager = findViewById(R.id.pager);
	    // The 20 dp gap between pages is converted to pixels for this screen, e.g. 40 px at
	    // density 2.0.
	    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
	    pager.setAdapter(adapter);
	    pager.setOnPageChangeListener(this);
	    if (restoreIndex) {
		    int oldIndex = -1;
		    Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		    	oldIndex = extras.getInt("index_position", -1);
		    }

		    // A missing extra or -1 leaves the pager on page 0. Otherwise the page is jumped to
		    // without a scroll animation.
		    if (oldIndex != -1) {
		    	pager.setCurrentItem(oldIndex, false);
		    }
	    }

	    AdLoader.load(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// These group ids are what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The captions and wallpaper entries come from the menu resource and are removed when
		// disabled. Share is added in code under R.id.share, which onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemConsumed = true;
		switch (item.getItemId()) {
		case R.id.share:
			// Uses the page showing at the moment the item is tapped.
			startActivity(shareIntent(pager.getCurrentItem()));
			break;
		case R.id.captions:
			// The active page's caption is animated and the other cached pages' are not. Pages
			// whose references were cleared pick up captionsShown later, when getItem passes it to
			// newInstance.
			captionsShown = !captionsShown;
				int activeItem = pager.getCurrentItem();
				updateFragmentCaption(activeItem, captionsShown, true);
				// Apply the new caption state to the other cached fragments
				// as well, without the flag used for the active item
				for (int i = 0; i < adapter.getCount(); ++i) {
					// Positions that were never built, or whose references were cleared, give null
					// here and are skipped.
					WeakReference<Fragment> wRef = adapter.fragments.get(i);
					PhotoViewerFragment fragment = null;
					if (wRef != null) {
						fragment = (PhotoViewerFragment)wRef.get(); 
					}
					if (i != activeItem) {
						if (fragment != null) {
							fragment.setCaptionVisible(captionsShown, false);
						}
					}
				}
				break;
		case R.id.set_as_wallpaper:
			requestWallpaperPermissionAndSet();
			break;
		default:
			itemConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return itemConsumed;
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case SetWallpaperPermissionRequest: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	// Sets the page current when the answer arrives, which may differ from the
	            	// page shown when permission was asked.
	            	setAsWallpaper(pager.getCurrentItem());
	            }
	            break;
	        }

	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Same key and default as onCreate, so both restore paths agree.
		if (savedInstanceState != null)
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the key that onCreate and onRestoreInstanceState read back.
		if (outState != null)
			outState.putBoolean("CaptionState", captionsShown);
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/* (non-Javadoc)
	 * @see com.mivorio.dev542273.app638896.MivorioActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		// The layout must contain the R.id.pager and R.id.contentAdLayout views that onCreate
		// looks up.
		setContentView(R.layout.photo_main);
	}	
}
