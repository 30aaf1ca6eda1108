/*
 * Shows a grid of photo thumbnails read from bundled assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set the photo as wallpaper or share it. onCreate sizes
 * square thumbnails from the display, attaches PhotoAdapter to the RecyclerView and registers a
 * wallpaper-changed receiver, which onDestroy unregisters. The context menu puts the action in the
 * group id and the adapter position in the item id, and onContextItemSelected reads both back.
 * Setting a wallpaper may first request storage permission, saving the item in pendingItemId for
 * onRequestPermissionsResult. It then exports the asset and offers it to other apps, or writes it
 * through WallpaperManager while wallpaperSetPending is raised for the receiver's success toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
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

public class Gallery96116 extends MivorioActivity
{
	/**
	 * Static, so every instance shares one checker; isParentReachable is its only user here.
	 */
	private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();
	/**
	 * -1 means no theme resolved yet; onCreate fills it once through ThemeResolver.
	 */
	int themeId = -1;
	private int cachedSelection = -1;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu entry, the context-menu
	 * handler and setAsWallpaper.
	 */
	private boolean canSetWallpaper = !DeviceChecks.isWallpaperUnsupported();
	private boolean canShare = true;
	/**
	 * Raised only just before a direct WallpaperManager write and lowered on failure or by
	 * WallpaperReceiver, so the success toast answers this screen's own writes.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver ();
	/**
	 * thumbSize and columnCount stay 0 until onCreate computes them; PhotoViewHolder reads
	 * thumbSize for its square thumbnail.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing; 0 or any other value selects a vertical list.
	 */
	private int layoutType = 1;
	/**
	 * Set to 2 before a permission request because the rationale dialog's listener reads it later,
	 * after onContextItemSelected has returned.
	 */
	int permissionRequestCode;
	/**
	 * The item waiting for a permission answer; onRequestPermissionsResult passes it to
	 * setAsWallpaper.
	 */
	private int pendingItemId;
	Gallery96116.PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;

	/**
	 * Copies the asset at getPhotoPath(itemId) into Pictures/Long Nails on external storage and
	 * returns the file URI of the copy. Wallpaper exports are renamed to "wallpaper" with the
	 * original extension, so "rose.png" becomes "wallpaper.png" or "wallpaper1.png". Other exports
	 * keep their original name. The URI is returned even when the copy throws; the partial copy is
	 * then removed and the user told, so callers check that the file exists.
	 */
	private Uri exportPhoto(int itemId, boolean isWallpaper)
	{
		Uri photoResult = null;
		String photoPath = getPhotoPath(itemId);
		if (photoPath != "")
		{
			Uri parsedPath = Uri.parse(photoPath);
			if (parsedPath != null)
			{
				String originalFilename = parsedPath.getLastPathSegment();
				String originalExtension = originalFilename.substring(originalFilename.lastIndexOf("."));
				String fileName = originalFilename;
				String extension = originalExtension;

				if (isWallpaper == true)
				{
					if ((fileName == null) || ("".equals(fileName)))
					{
						fileName = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else if ((fileName == null) || ("".equals(fileName)))
				{
					fileName = "image";
					extension = ".jpg";
				}


				File exportDir;
				// FROYO and later use the public Pictures directory; older builds assemble the
				// same Pictures path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Long Nails");
				}
				else
				{
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Long Nails");
				}

				if (!exportDir.exists())
				{
					// If the directory cannot be made, the FileOutputStream in copyAssetToFile
					// throws and the catch below runs.
					exportDir.mkdirs();
				}

				
				String exportDirPath = null;
				if (exportDir != null)
				{
					exportDirPath = exportDir.getAbsolutePath();
				}

				if (exportDirPath != null)
				{
					exportDirPath = uniqueFileUri(exportDirPath, fileName, extension);
				}

				if (exportDirPath != null)
				{
					photoResult = Uri.parse(exportDirPath);
				}

				File exportFile = null;
				if (photoResult != null)
				{
					exportFile = new File(photoResult.getPath());
				}

				if (exportFile != null)
				{
					try
					{
						// AssetManager.openFd throws FileNotFoundException, an IOException, for a
						// compressed asset, which lands in the catch below.
						AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(afd, exportFile);

						// Asks the media scanner to index the new file so gallery apps can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoResult));
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return photoResult;
	}

	/**
	 * Looks up the item in the photo_files array, whose indexes must line up with
	 * photo_index_files used by the adapter; an empty entry yields "", which every caller tests
	 * before acting.
	 */
	private String getPhotoPath(final int itemId)
	{
		String photoFiles[] = getResources().getStringArray(R.array.Gallery96116_photo_files);
		return !"".equals(photoFiles[itemId]) ? "Gallery96116/gallery_638896_542273_96116/" + photoFiles[itemId] : "";
	}

	/**
	 * Tries base+extension, then base1, base2 and so on in the given directory until a name is
	 * free; with wallpaper.png and wallpaper1.png present, "wallpaper" and ".png" give
	 * wallpaper2.png.
	 */
	private static String uniqueFileUri(String filename, String base, String extension)
	{
		String newName = base + extension;
		File newFile = new File(filename, newName);
		int i = 0;
		while (newFile.exists())
		{
			i++;
			newName = base + i + extension;
			newFile = new File(filename, newName);
		}

		return "file://" + filename + File.separator + newName;
	}

	/**
	 * Streams the asset in 8192-byte chunks until read returns -1, closes both streams in finally
	 * and rethrows any IOException so exportPhoto can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File destination) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));
			byte[] buf = new byte[8192];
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

	private void setAsWallpaper(final int itemId)
	{
		if (canSetWallpaper == true)
		{
			// GINGERBREAD and later, or a device where WallpaperHelper reports set-as support, go
			// through export and a "set as" chooser; the else branch writes the asset straight to
			// WallpaperManager.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.supportsSetAs()))
			{
				if (canSetWallpaper == true)
				{
					String photoPath = getPhotoPath(itemId);
					if (photoPath != "")
					{
						// canSetWallpaper is true here, so the export is always named as a
						// wallpaper.
						Uri exportedPhotoUri = exportPhoto(itemId, canSetWallpaper);
						File file = new File(exportedPhotoUri.getPath());
						String absoluteFileName = file.getAbsolutePath();

						Uri mediaUri = null;

						ContentResolver resolver = getContentResolver();
						// Reuses a MediaStore row whose DATA column equals the exported path;
						// otherwise it inserts a row only if the export left a file, so a failed
						// export leaves mediaUri null and nothing else runs.
						Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, Media.DATA + "=? ", new String[] { absoluteFileName }, null);
						if (cursor != null && cursor.moveToFirst())
						{
							int mediaId = cursor.getInt(cursor.getColumnIndex(Media._ID));
							mediaUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));                        
						}
						else if (file.exists())
						{
							ContentValues values = new ContentValues();
							values.put(Media.DATA, absoluteFileName);
							mediaUri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
						{
							cursor.close();
						}

						if (mediaUri != null)
						{
							// ACTION_ATTACH_DATA on an image content URI is the "set as" request;
							// the chooser lets the user pick the receiving app.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(mediaUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								// The system chooser starts even when no app takes the photo, so
								// that case is sent to the fallbacks below.
								if (!WallpaperHelper.supportsSetAs())
								{
									throw new ActivityNotFoundException();
								}
								startActivity(chooser);
							}
							catch (ActivityNotFoundException ex)
							{
								// Falls back to WallpaperHelper's own screen if it has one,
								// otherwise to a direct WallpaperManager write of the original
								// asset.
								if (WallpaperHelper.hasFallback() == true)
								{
									WallpaperHelper.showFallback(this);
								}
								else
								{
									//Use the API's default wallpaper setting method instead
									try
									{
										if (photoPath != "")
										{
											try
											{
												// Raised before setStream so the wallpaper-changed
												// broadcast that follows finds it set; lowered on
												// IOException so a later unrelated change shows no
												// toast.
												wallpaperSetPending = true;
												// try-with-resources closes the asset stream whether
												// setStream succeeds or throws.
												try (InputStream ims = getResources().getAssets().open(photoPath))
												{
													WallpaperManager manager = WallpaperManager.getInstance(this);
													manager.setStream(ims);
												}
											}
											catch (IOException ex2)
											{
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException ex3)
									{

									}
								}
							}
						}
					}
				}
			}
			else
			{
				// Devices without set-as support skip the export and MediaStore steps and write
				// the asset stream directly.
				String photoPath = getPhotoPath(itemId);
				if (photoPath != "")
				{
					try
					{
						wallpaperSetPending = true;
						try (InputStream ims = getResources().getAssets().open(photoPath))
						{
							WallpaperManager manager = WallpaperManager.getInstance(this);
							manager.setStream(ims);
						}
					}
					catch (IOException ex)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override protected void onPause()
	{
		super.onPause ();
	}

	@Override protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart ();
	}

	@Override
	protected void onStop ()
	{
		super.onStop ();
	}

	@Override protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Delegates to the shared checker with the "material" key.
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable (this, "material");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray (R.array.activity_000_classes);
	}

	/**
	 * Runs for every wallpaper-changed broadcast while registered, from onCreate to onDestroy, but
	 * only toasts and lowers the flag when a direct write from this activity is pending.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperSetPending == true)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver (wallpaperReceiver);
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before the list is built so a wallpaper write started from this screen is
		// always heard.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		if (themeId == -1)
		{
			themeId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery96116_activity_title);

		recyclerView = findViewById (R.id.recycler);

		if (recyclerView != null)
		{
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// A thumbnail starts at a third of the shorter display side; on 1000x1800 that is
			// min(333, 600) = 333, and 1000 / 333 = 3 columns.
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbSize;

			// Rounds the column count up when the width is not an exact multiple: 1000 / 333.0 =
			// 3.003 exceeds 3, so columns become 4; on 1080 wide, 1080 / 360.0 is exactly 3 and
			// stays.
			if (columnCount < ((double) display.getWidth() / thumbSize))
			{
				columnCount++;
			}

			// Shrinks the tile so the columns fill the width, e.g. 1000 / 4 = 250 pixels.
			thumbSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize (true);

			switch (layoutType)
			{
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount );
					break;
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);
			adapter = new Gallery96116.PhotoAdapter(this);

			// Spacing decoration is added only for the grid layout.
			if (layoutType == 1)
			{
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter (adapter);
		}

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		// The ad area is loaded even when the recycler view is absent from the layout.
		AdLoader.load(this, adLayout);
	}

	/**
	 * Request code 2 matches permissionRequestCode and the literal used in onContextItemSelected.
	 * On a grant, the wallpaper action resumes with the item saved before the permission request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(pendingItemId);
				}

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id carries the adapter position set in onCreateContextMenu; NO_POSITION means
		// the holder had no position, so the base class handles it.
		int itemId = item.getItemId();
		if (itemId == RecyclerView.NO_POSITION)
		{
			return super.onContextItemSelected(item);
		}

		// The group id picks the action: 1 wallpaper, 3 share; onCreateContextMenu never adds
		// group 2, which is simply consumed.
		switch (item.getGroupId())
		{
			case 1: //Wallpaper
			{
				if (canSetWallpaper == true)
				{
					permissionRequestCode = 2;
					pendingItemId = itemId;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						// Shown when the user has declined before; OK requests the permission with
						// permissionRequestCode and Cancel does nothing further.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							String request = getString(R.string.file_save_permission_request);

							android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialogInterface, int whichButton)
								{
									switch (whichButton)
									{
										case DialogInterface.BUTTON_POSITIVE:
										{
											ActivityCompat.requestPermissions(Gallery96116.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
											break;
										}
										default:
										{
											break;
										}
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(request).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
						}
						else
						{
							// The answer arrives later in onRequestPermissionsResult under code 2.
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							return true;
						}
					}
					else
					{
						// Permission already held, so the wallpaper is set at once without a
						// request.
						setAsWallpaper(itemId);
					}
				}

				return true;
			}

			case 2:
			{
				return true;
			}

			case 3: //Share
			{
				Intent shareIntent = null;
				if (canShare == true)
				{
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String photoPath = getPhotoPath(itemId);
					if (photoPath != "")
					{
						// Shares the asset through a content URI that appends the asset path to
						// the provider authority, so nothing is exported; the type is fixed to
						// image/jpeg whatever the file extension.
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/" + photoPath));
	
						shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					}
					else
					{
						// An empty asset entry leaves no intent, so nothing is started.
						shareIntent = null;
					}

				}

				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}

				return true;
			}

			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	   return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Binds one cell per entry of photo_index_files; the adapter position is the index that the
	 * detail screen and the context-menu actions later use.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		private ImageLoader bitmapCache = null;
		private Context context;
		private final LayoutInflater inflater;
		int arrayResId = R.array.Gallery96116_photo_index_files;
		Resources resources = Gallery96116.this.getResources();
		String photoFiles[] = resources.getStringArray(arrayResId);

		public PhotoAdapter (Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			bitmapCache = ImageLoader.getInstance(context);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
		{
			View itemView= LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(itemView);
		}

		@Override
		public final void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder phvHolder = (PhotoViewHolder) holder;

			if (phvHolder != null && phvHolder.thumbnail != null)
			{
				// Thumbnails come from the same asset folder that getPhotoPath uses for full
				// photos.
				String photoPath = "Gallery96116/gallery_638896_542273_96116/" + photoFiles[position];

				ImageLoadTask loadTask = new ImageLoadTask(phvHolder.thumbnail, photoPath);
				// The tag marks the view as waiting for this path; a drawable returned at once is
				// shown and the tag cleared, while a null result leaves the tag and display to
				// loadTask handed to the loader.
				phvHolder.thumbnail.setTag(photoPath);
				BitmapDrawable photo = bitmapCache.loadDrawable(photoPath, loadTask);
				if (photo != null)
				{
					phvHolder.thumbnail.setImageDrawable(photo);
					phvHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public PhotoViewHolder (View itemView)
			{
				super(itemView);
				itemView.setOnClickListener(this);

				// The long-press menu is attached only when at least one of its two actions is
				// available.
				if (Gallery96116.this.canSetWallpaper || Gallery96116.this.canShare)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					// Square cells of the size computed in onCreate, so the grid columns span the
					// display width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick (View view)
			{
				// The position goes to the detail activity as "index_position"; that class is
				// looked up by name, and if it is absent the tap does nothing.
				int itemIndex = getAdapterPosition();

				try
				{
					Class<?> nextClass = Class.forName("com.mivorio.dev542273.app638896.Gallery96116_Content" );
					Intent nextActivityIntent = new Intent(Gallery96116.this, nextClass);
					nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					nextActivityIntent.putExtra ("index_position", itemIndex);
					IntentLauncher.launch(Gallery96116.this, nextActivityIntent);
				}
				catch (ClassNotFoundException ex)
				{
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// Each entry uses the position as item id and the action as group id, the pair
				// onContextItemSelected decodes.
				int itemIndex = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (Gallery96116.this.canSetWallpaper)
				{
					menu.add(1, itemIndex, 0, R.string.photo_context_menu_wallpaper);
				}

				if (Gallery96116.this.canShare)
				{
					menu.add(3, itemIndex, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
