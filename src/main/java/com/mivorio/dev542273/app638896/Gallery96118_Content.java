/*
 * Shows the bundled asset photos in a swipeable pager with titles and captions, and lets the user
 * toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter builds each
 * PhotoViewerFragment from three parallel string arrays and keeps weak references to live pages,
 * so a caption toggle can reach them. Wallpaper requests go through requestStoragePermission and
 * then setAsWallpaper. That method either streams the asset straight to WallpaperManager or copies
 * it into the public Pictures folder with copyAssetToGallery and offers it through a set-as
 * chooser. The captionsVisible flag survives recreation through the saved-state bundle. The
 * wallpaperPending flag, raised before a direct wallpaper write, lets WallpaperReceiver show a
 * success toast on the next wallpaper-changed broadcast.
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

public class Gallery96118_Content extends MivorioActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance of this activity shares one checker; it is only consulted by
	 * isParentReachable.
	 */
	private static ParentActivityChecker parentChecker = new ParentActivityChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int currentIndex = -1;
	/**
	 * When true, onCreate opens the pager at the page given by the launching intent's
	 * "index_position" extra.
	 */
	private boolean useIntentIndex = true;

	/**
	 * Evaluated once when the activity object is built; it gates the wallpaper menu entries and
	 * setAsWallpaper.
	 */
	private boolean wallpaperAvailable = !DeviceChecks.isWallpaperUnsupported();
	private boolean shareAvailable = true;

	/**
	 * When false, onCreateOptionsMenu removes the captions toggle; it also seeds captionsVisible
	 * for a fresh start.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private AdBanner adBanner = null;
	/**
	 * Raised just before a direct WallpaperManager write and cleared on failure or by
	 * WallpaperReceiver, so only wallpaper changes started here produce the success toast.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsDefault;
	private ImageLoader imageLoader = null;

	private Uri copyAssetToGallery(int index, boolean isWallpaper) {
		File file = null;
		String photoPath = getPhotoPath(index);
		if (photoPath == "")
			photoPath = null;
		Uri assetUri = null;
		if (photoPath != null) {
			assetUri = Uri.parse(photoPath);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				String extension = filename.substring(filename.lastIndexOf("."));
				if (isWallpaper) {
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
				File picturesFolder = null;

				// Both branches give the same folder layout; the older branch builds the Pictures
				// path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesFolder = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Long Nails");
				} else {
					picturesFolder = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures"
									+ File.separator + "Long Nails");
				}
				// If the folders cannot be made, the later FileOutputStream fails and the copy
				// ends in the IOException branch.
				if (!picturesFolder.exists())
					picturesFolder.mkdirs();
				String imagePath = picturesFolder.getAbsolutePath();
				String imageUri = null;
				if (imagePath != null)
					imageUri = uniqueFileUri(imagePath, filename, extension);
				Uri fileUri = null;
				if (imageUri != null) {
					fileUri = Uri.parse(imageUri);
					if (fileUri != null) {
						file = new File(fileUri.getPath());
					}
				}
				if (file != null) {
					try {
						copyStream(getResources().getAssets()
								.openFd(photoPath), file);
						// Scanning runs asynchronously, so setAsWallpaper may still find no
						// MediaStore row and then inserts one itself.
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						this.sendBroadcast(intent);
						return fileUri;
					} catch (IOException e) {
						// The partial copy is removed, so setAsWallpaper finds no file to offer.
						e.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
				return fileUri;
			}
		}
		return null;
	}

	private static String uniqueFileUri(String folder, String filename,
			String extension) {
		String uniqueName = filename + extension;
		File file = new File(folder, uniqueName);
		int count = 0;
		while (file.exists()) {
			count++;
			uniqueName = filename + String.valueOf(count) + extension;
			file = new File(folder, uniqueName);
		}
		return "file://" + folder + File.separator + uniqueName;
	}

	private int permissionRequestCode;

	/**
	 * Request code 2 must match the case handled in onRequestPermissionsResult. With the
	 * permission already granted, the wallpaper is set at once. Otherwise the user sees an
	 * explanation first when the system asks for one, and setAsWallpaper runs only from the
	 * permission callback; Cancel drops the request.
	 */
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat
				.checkSelfPermission(this,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(viewPager.getCurrentItem());
		} else {
			boolean showRationale = ActivityCompat
					.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (showRationale) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(
							final DialogInterface dialog, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat
										.requestPermissions(
												Gallery96118_Content.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(
						message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// Uses the same request code 2 as the dialog path.
				ActivityCompat
						.requestPermissions(
								this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								2);
			}
		}
	}

	/**
	 * instantiateItem hands back the fragment the adapter already holds for that position and also
	 * refreshes its weak reference. The bounds check lets onPageScrolled pass position + 1 on the
	 * last page without effect.
	 */
	private void updateFragment(int index, boolean captionState,
			boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(viewPager, index);
			if (frag != null)
				frag.setCaptionVisible(captionState, animate);
		}
	}

	/**
	 * Copies in 8 KB chunks and closes both streams in finally. Errors are logged and rethrown so
	 * that copyAssetToGallery can delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor in, File out)
			throws IOException {
		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;
		try {
			byte[] buff = new byte[8 * 1024];
			reader = new BufferedInputStream(in.createInputStream());
			writer = new BufferedOutputStream(new FileOutputStream(out));

			int len = 0;
			while ((len = reader.read(buff)) != -1) {
				writer.write(buff, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds an ACTION_SEND chooser whose stream is a content Uri of the app's FileAssetProvider
	 * authority with the asset path appended, so receiving apps read the photo without a copy. It
	 * returns null when sharing is off or the index has no photo file.
	 */
	private Intent createShareIntent(int index) {
		Intent intent = null;
		boolean assetAvailable = false;
		if (shareAvailable == true) {
			assetAvailable = true;
		}

		if (assetAvailable && shareAvailable) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			String path = getPhotoPath(index);
			if (path != "") {
				Uri uri = Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/"
						+ path);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			} else {
				intent = null;
			}
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	/**
	 * Callers treat the empty string as meaning no photo; it is returned for an index outside the
	 * array or for an empty entry.
	 */
	private String getPhotoPath(int index) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery96118_photo_files);
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
			return "Gallery96118/gallery_638896_542273_96118/" + photoFiles[index];
		}
		return "";
	}

	/**
	 * There are two routes. Before Gingerbread, and without set-as support, the asset bytes go
	 * straight to WallpaperManager. Otherwise the photo is copied to the gallery, matched to a
	 * MediaStore row (created if missing) and offered through an ACTION_ATTACH_DATA chooser. When
	 * set-as is unsupported, the chooser step jumps to the catch, which uses the helper's fallback
	 * screen or the direct stream write.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperAvailable) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs()) {
				String path = getPhotoPath(index);
				if (path != "") {
					try {
						// Raised before setStream so that the resulting wallpaper-changed
						// broadcast produces the success toast.
						wallpaperPending = true;
						try (InputStream stream = getResources().getAssets()
								.open(path)) {
							WallpaperManager.getInstance(this).setStream(stream);
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperAvailable) {
				String path = getPhotoPath(index);
				if (path != "") {
					Uri photoUri = copyAssetToGallery(index, true);
					Uri imageUri = null;;
					File imageFile = new File(photoUri.getPath());
					String filePath = imageFile.getAbsolutePath();
					// Finds the row whose DATA column equals the copied file's absolute path,
					// selecting only its _ID.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { filePath }, null);

					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));

						imageUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						imageUri = getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
					}
					if (cursor != null)
						cursor.close();
					if (imageUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							// The system chooser starts even when no app takes the photo.
							if (!WallpaperHelper.supportsSetAs())
								throw new ActivityNotFoundException();
							startActivity(intent);
						} catch (ActivityNotFoundException e1) {
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								try {
									if (path != "") {
										try {
											wallpaperPending = true;
											try (InputStream stream = getResources().getAssets()
													.open(path)) {
												WallpaperManager.getInstance(this).setStream(stream);
											}
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this,
													R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
											.show();
										}
									}
								} catch (NullPointerException e2) {
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Besides paging, it keeps a position-to-fragment map of weak references so
	 * onOptionsItemSelected can reach live pages without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends
			FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int index) {
			Resources resources = getResources();
			PhotoViewerFragment fragment = null;
			if (resources != null) {
				String[] files = resources.getStringArray(R.array.Gallery96118_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery96118_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery96118_photo_captions);
				if (files != null && titles != null && captions != null) {
					fragment = PhotoViewerFragment.newInstance(
							"Gallery96118/gallery_638896_542273_96118/" + files[index], titles[index],
							captions[index], captionsVisible, imageLoader);
				}
			}
			return fragment;
		}

		@Override
		public final int getCount() {
			// The page count is the length of the photo files array, reread from resources on each
			// call.
			return getResources().getStringArray(R.array.Gallery96118_photo_files).length;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Any older reference for this position is cleared and replaced, so the map holds at
			// most one reference per position.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) obj;
				WeakReference<Fragment> prev = fragmentRefs.get(position);
				if (prev != null) {
					prev.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return obj;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// The map entry stays but is cleared, so a later lookup for this position yields null
			// until the page is instantiated again.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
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
		// Delegates to the shared checker with the "material" key.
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

	/**
	 * The menu group id picks the action and matches the ids used in onCreateContextMenu: 1 is
	 * wallpaper through the permission flow and 3 is share. Group 2 is consumed with no action,
	 * and any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = viewPager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 2:
					break;
				case 1:
					if (wallpaperAvailable) {
						requestStoragePermission();
					}
					break;
				case 3:
					if (shareAvailable) {
						Intent intent = createShareIntent(index);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Caption state comes from the saved bundle, defaulting to true, or from captionsDefault on a
	 * fresh start. The receiver registered here is unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery96118_activity_title);

		// Retrieve Saved State
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsDefault;
		}
		imageLoader = ImageLoader.getInstance(this);
		IntentFilter wallpaperFilter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		// Converts 20 dp to pixels for the gap between pages; at a display density of 2.0 this
		// gives 40 px.
		int pixelMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		viewPager.setPageMargin(pixelMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// Jumps without animation; a missing extra (-1) leaves the pager on its first page.
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int startIndex = -1;
			if (extras != null) {
				startIndex = extras.getInt("index_position", -1);
			}
			if (startIndex != -1) {
				viewPager.setCurrentItem(startIndex, false);
			}
		}

		// Fills the layout's ad container for the content placement.
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Group ids 1 and 3 are the values onContextItemSelected switches on; item ids are all 0,
		// so the group alone identifies the action.
		if (wallpaperAvailable) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareAvailable) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu,
				menu);

		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperAvailable) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		// The share entry is added in code rather than from the menu resource and is shown as an
		// always-visible toolbar icon.
		if (shareAvailable) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
			case R.id.share:
				returnValue = true;
				Intent intent = createShareIntent(viewPager.getCurrentItem());

				startActivity(intent);
				break;
			// The current page's caption is animated. Other live pages are updated without
			// animation, and pages created later pick up captionsVisible in getItem.
			case R.id.captions:
				returnValue = true;
				captionsVisible = !captionsVisible;
				int currentPhotoIndex = viewPager.getCurrentItem();
				updateFragment(currentPhotoIndex, captionsVisible, true);
				// Walks every position but acts only on pages whose weak reference is still set.
				for (int counter = 0; counter < pagerAdapter.getCount(); counter++) {
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(counter);
					PhotoViewerFragment fragment = (PhotoViewerFragment) (ref == null ? null
							: ref.get());
					if (counter != currentPhotoIndex && fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				break;
			// Goes through the permission check before any file is written.
			case R.id.set_as_wallpaper:
				returnValue = true;
				requestStoragePermission();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe, both the page leaving and the page entering show the current caption
		// state.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		// The newly selected page is brought in line with the current caption state without
		// animation.
		updateFragment(position, captionsVisible, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case (2): {
				// Only one permission is requested, so the first result decides.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Same key and default as onCreate, so either restore path gives the same state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written after the superclass call, under the key "CaptionState" that onCreate and
		// onRestoreInstanceState read.
		if (outState != null) {
			// Save UI state changes to outState.
			// This bundle will be passed to onCreate() next time the system recreates the activity.
			// The bundle will also be passed to onRestoreInstanceState() and onCreate().
			outState.putBoolean("CaptionState", captionsVisible);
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
	 * Reacts only while a direct write started here is pending, so wallpaper changes made
	 * elsewhere stay silent; clearing the flag limits it to one toast per write.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context,
				final Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
