/*
 * Checks a gallery's index screen end to end under Robolectric: thumbnail loading, opening the
 * viewer, sharing through FileAssetProvider, and the wallpaper flow from the permission request
 * through the export to the chooser or its fallbacks. Most tests repeat for every gallery in
 * Screens.GALLERIES. The wallpaper tests also depend on which activities are installed, which
 * checkActivities, Screens.installActivity and Screens.installSetAsApp control.
 */
package com.mivorio.dev542273.app638896;

import static com.mivorio.dev542273.app638896.Screens.GALLERIES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {

    /**
     * Base of every content URI the provider serves; the asset path is appended as is, as in
     * PROVIDER + "Gallery96114/missing.jpg".
     */
    private static final String PROVIDER = "content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/";

    private static ContentResolver resolver() {
        return Screens.app().getContentResolver();
    }

    /**
     * Granting up front means the tests expect the wallpaper item to export at once, with no
     * permission round trip.
     */
    private static void grantStorage() {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void assertAttachChooser(MivorioActivity screen, File export) {
        Intent attach = Screens.chosen(shadowOf(screen).getNextStartedActivity(),
                Screens.app().getString(R.string.set_as_chooser_title));
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals("Long Nails", export.getParentFile().getName());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                export.getParentFile().getParentFile());
    }

    @Test
    public void gridShowsEveryThumbnail() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity index = Screens.gallery(g);
            RecyclerView recycler = index.findViewById(R.id.recycler);
            // The expected count comes from the string array named Gallery<id>_photo_index_files,
            // so the grid and that array must agree.
            final int count = Screens.array("Gallery" + GALLERIES[g] + "_photo_index_files").length;
            assertEquals(count, recycler.getAdapter().getItemCount());
            // A child count equal to the item count means every cell is laid out at once, so a
            // grid taller than the test screen would fail here.
            assertEquals(count, recycler.getChildCount());
            final ImageView[] thumbnails = new ImageView[count];
            for (int i = 0; i < count; i++) {
                thumbnails[i] = (ImageView) Screens.thumbnail(index, i).findViewById(R.id.thumbnail);
            }
            // Drawables arrive asynchronously, so the test waits until every thumbnail has one
            // before it checks the tags.
            Screens.waitFor(() -> {
                for (ImageView thumbnail : thumbnails) {
                    if (thumbnail.getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            });
            for (ImageView thumbnail : thumbnails) {
                // A null tag shows that no load is still pending for that view.
                assertNull(thumbnail.getTag());
            }
        }
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity index = Screens.gallery(g);
            Screens.thumbnail(index, 2).performClick();
            Intent open = shadowOf(index).getNextStartedActivity();
            // The tap must start the class "Gallery" + id + "_Content" with index_position 2.
            // getShortClassName puts a leading dot on a class in the app package, which
            // substring(1) drops, and the default of -1 would show a missing extra.
            assertEquals("Gallery" + GALLERIES[g] + "_Content", open.getComponent().getShortClassName().substring(1));
            assertEquals(2, open.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void longPressSharesThePhotoThroughTheProvider() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity index = Screens.gallery(g);
            // The long-press menu reads as a header, a colon, then the item titles separated by
            // commas.
            assertEquals("Photo: Set as wallpaper, Share",
                    Screens.menuTitles(Screens.longPress(Screens.thumbnail(index, 1))));
            Screens.choose(Screens.thumbnail(index, 1), R.string.photo_context_menu_share);

            Intent send = Screens.chosen(shadowOf(index).getNextStartedActivity(),
                    Screens.app().getString(R.string.share_using));
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI is PROVIDER plus the asset path, and reading it must return the
            // asset's exact bytes.
            assertEquals(Uri.parse(PROVIDER + Screens.assetPath(g, 1)), stream);
            assertArrayEquals(Screens.asset(Screens.assetPath(g, 1)), Screens.served(stream));
        }
    }

    @Test
    public void setAsWallpaperAsksForStorageThenExports() throws Exception {
        Screens.installSetAsApp();
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity index = Screens.gallery(g);
            Screens.choose(Screens.thumbnail(index, 1), R.string.photo_context_menu_wallpaper);
            ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
            // Without the permission, choosing the wallpaper item requests WRITE_EXTERNAL_STORAGE
            // with code 2, and the result is sent back with the same code.
            assertEquals(2, request.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // Nothing is inserted before the grant: on gallery g the resolver holds only the g
            // inserts from earlier galleries, for example 3 while on gallery 3.
            assertTrue(shadowOf(resolver()).getInsertStatements().size() == g);

            index.onRequestPermissionsResult(2, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            File export = Screens.lastExport();
            // The \d* in the pattern accepts both the plain name and a numbered one.
            assertTrue(export.getName().matches("wallpaper\\d*\\.jpg"));
            try (InputStream in = new FileInputStream(export)) {
                // The export must be a byte-for-byte copy of the asset, not a re-encoded image.
                assertArrayEquals(Screens.asset(Screens.assetPath(g, 1)), Screens.readAll(in));
            }
            assertAttachChooser(index, export);
        }
    }

    @Test
    public void providerRowsAndMissingAsset() throws Exception {
        String path = Screens.assetPath(0, 0);
        try (Cursor row = resolver().query(Uri.parse(PROVIDER + path), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // DISPLAY_NAME is the last path segment and SIZE is the asset's length in bytes.
            assertEquals(path.substring(path.lastIndexOf('/') + 1),
                    row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(Screens.asset(path).length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver().getType(Uri.parse(PROVIDER + path)));

        // An unknown asset still yields a row with its name but no SIZE column. Opening it throws
        // FileNotFoundException with unable_to_open_file formatted with the URI as its message.
        Uri missing = Uri.parse(PROVIDER + "Gallery96114/missing.jpg");
        try (Cursor row = resolver().query(missing, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            Screens.served(missing);
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals(Screens.app().getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void repeatedExportsGetNumberedNames() throws Exception {
        // With the permission granted and a set-as app installed, each choice exports at once, so
        // three picks of the same photo produce successively numbered names.
        grantStorage();
        Screens.installSetAsApp();
        MivorioActivity index = Screens.gallery(3);
        for (String expected : new String[]{"wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg"}) {
            Screens.choose(Screens.thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
            assertEquals(expected, Screens.lastExport().getName());
            assertAttachChooser(index, Screens.lastExport());
        }
    }

    @Test
    public void refusedPermissionExportsNothing() throws Exception {
        MivorioActivity index = Screens.gallery(1);
        Screens.choose(Screens.thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        index.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal must leave MediaStore untouched and start nothing after the permission request
        // itself, which Robolectric records as a started activity with ACTION_REQUEST_PERMISSIONS.
        assertTrue(shadowOf(resolver()).getInsertStatements().isEmpty());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(index).getNextStartedActivity().getAction());
        // Null shows that no chooser, picker or other screen followed.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void rationaleComesBeforeTheRequest() throws Exception {
        // When a rationale is due, no request is made until the dialog's positive button is
        // clicked, and the request then uses code 2.
        shadowOf(Screens.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MivorioActivity index = Screens.gallery(2);
        Screens.choose(Screens.thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        assertNull(shadowOf(index).getLastRequestedPermission());

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserThePickerOpens() throws Exception {
        grantStorage();
        // checkActivities(true) makes startActivity throw for any intent that no installed
        // activity resolves, so only routes backed by an installed activity can be taken.
        shadowOf(Screens.app()).checkActivities(true);
        // Only the system picker is installed, so with no set-as chooser available the
        // ACTION_SET_WALLPAPER intent is started.
        Screens.installActivity(new Intent(Intent.ACTION_SET_WALLPAPER),
                "com.example.wallpapers", "com.example.wallpapers.Picker");

        MivorioActivity index = Screens.gallery(4);
        Screens.choose(Screens.thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutChooserOrPickerTheWallpaperIsSetDirectly() throws Exception {
        grantStorage();
        // With neither route installed, nothing is started and the bitmap goes straight to
        // WallpaperManager's system wallpaper.
        shadowOf(Screens.app()).checkActivities(true);
        MivorioActivity index = Screens.gallery(0);
        Screens.choose(Screens.thumbnail(index, 2), R.string.photo_context_menu_wallpaper);
        assertNull(shadowOf(index).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(Screens.app())).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two WALLPAPER_CHANGED broadcasts must still produce only one success toast.
        for (int i = 0; i < 2; i++) {
            Screens.app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Screens.app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
