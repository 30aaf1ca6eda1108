/*
 * Robolectric tests that reach each gallery's photo viewer the way a user does (launcher, gallery
 * list, thumbnail tap, through Screens) and check paging, captions, sharing and wallpaper export.
 * The helpers find live pager pages by their title text, fire options-menu items between
 * main-looper idles, and read back the chooser intents the viewer starts. Every test loops over
 * all entries of GALLERIES, so each gallery needs matching title, caption and file arrays in
 * resources. The application's permissions and content resolver log are shared across passes,
 * which is why the wallpaper test denies the permission again at the end of each pass.
 */
package com.mivorio.dev542273.app638896;

import static com.mivorio.dev542273.app638896.Screens.GALLERIES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * Titles of gallery g, found by resource name; index i matches pager position i and caption i,
     * as pagesThroughThePhotos checks.
     */
    private static String[] titles(int g) {
        return Screens.array("Gallery" + GALLERIES[g] + "_photo_titles");
    }

    /** The pager's live page that shows the photo with this title. */
    private static View page(MivorioActivity viewer, String title) {
        ViewGroup pager = viewer.findViewById(R.id.pager);
        // Only children currently attached to the pager are searched, so a page that is not laid
        // out ends in the AssertionError below; assertCaptions relies on every title being
        // attached while item 1 is current.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.photo_title)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no live page shows " + title);
    }

    private static PhotoViewPager pager(MivorioActivity viewer) {
        return viewer.findViewById(R.id.pager);
    }

    private static void clickOption(MivorioActivity viewer, int id) {
        // Idling before lets pending menu work run, and idling after makes the item's effects
        // (started intents, view changes) visible; performIdentifierAction returns false for a
        // missing or unhandled item, which fails the test.
        Screens.idle();
        assertTrue(shadowOf(viewer).getOptionsMenu().performIdentifierAction(id, 0));
        Screens.idle();
    }

    private static void assertCaptions(MivorioActivity viewer, int g, int visibility) {
        // Checks every page of the gallery, with the title as the failure message, against
        // View.VISIBLE or View.GONE.
        for (String title : titles(g)) {
            assertEquals(title, visibility, page(viewer, title).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    private static Uri sharedStream(MivorioActivity viewer) {
        // Consumes the next started activity, which must be a chooser titled share_using wrapping
        // a JPEG ACTION_SEND; two shares in a row therefore need two calls in order.
        Intent send = Screens.chosen(shadowOf(viewer).getNextStartedActivity(),
                Screens.app().getString(R.string.share_using));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static void assertExported(MivorioActivity viewer, String assetPath) throws Exception {
        // The last MediaStore insert must name a file inside a folder called "Long Nails" whose
        // bytes equal the asset; then the next started activity must be a set-as chooser wrapping
        // ACTION_ATTACH_DATA.
        File export = Screens.lastExport();
        assertEquals("Long Nails", export.getParentFile().getName());
        try (InputStream in = new FileInputStream(export)) {
            assertArrayEquals(Screens.asset(assetPath), Screens.readAll(in));
        }
        Intent attach = Screens.chosen(shadowOf(viewer).getNextStartedActivity(),
                Screens.app().getString(R.string.set_as_chooser_title));
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void pagesThroughThePhotos() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // Tapping thumbnail 1 must open the pager on position 1, the second photo, under the
            // gallery's own title.
            final MivorioActivity viewer = Screens.viewer(g, 1).get();
            assertEquals(Screens.galleryTitle(g), String.valueOf(viewer.getSupportActionBar().getTitle()));
            assertEquals(1, pager(viewer).getCurrentItem());

            String[] captions = Screens.array("Gallery" + GALLERIES[g] + "_photo_captions");
            for (int i = 0; i < captions.length; i++) {
                // Captions align with titles by index; waiting for each drawable covers images
                // that finish loading off the main thread.
                final View page = page(viewer, titles(g)[i]);
                assertEquals(captions[i], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
                Screens.waitFor(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null);
            }

            // Without smooth scrolling the change is immediate, so one idle suffices before page 0
            // is looked up.
            pager(viewer).setCurrentItem(0, false);
            Screens.idle();
            assertEquals(0, pager(viewer).getCurrentItem());
            page(viewer, titles(g)[0]);
        }
    }

    @Test
    public void opensOnTheLastPhotoWithNoPageBeyondIt() throws Exception {
        // For gallery 2 with, say, five titles, last is 4, so thumbnail 4 is tapped and the pager
        // must open on item 4.
        int last = titles(2).length - 1;
        MivorioActivity viewer = Screens.viewer(2, last).get();
        assertEquals(last, pager(viewer).getCurrentItem());
        page(viewer, titles(2)[last]);
    }

    @Test
    public void captionsItemHidesAndShowsEveryPageCaption() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // The controller is kept so recreate() rebuilds the same activity; hidden captions
            // must survive that rebuild.
            ActivityController<MivorioActivity> controller = Screens.viewer(g, 1);
            assertCaptions(controller.get(), g, View.VISIBLE);
            clickOption(controller.get(), R.id.captions);
            assertCaptions(controller.get(), g, View.GONE);

            // After recreate(), controller.get() returns the new instance, so the viewer is
            // re-read each time instead of being cached.
            controller.recreate();
            Screens.idle();
            assertCaptions(controller.get(), g, View.GONE);
            clickOption(controller.get(), R.id.captions);
            assertCaptions(controller.get(), g, View.VISIBLE);
        }
    }

    @Test
    public void shareItemAndLongPressShareTheCurrentPhoto() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity viewer = Screens.viewer(g, 1).get();
            // Provider authority plus the asset path of photo 1; the menu item and the long-press
            // menu must both give this URI, and served() then checks that the provider returns the
            // asset's exact bytes.
            Uri expected = Uri.parse("content://com.mivorio.dev542273.app638896.provider.FileAssetProvider/"
                    + Screens.assetPath(g, 1));
            clickOption(viewer, R.id.share);
            assertEquals(expected, sharedStream(viewer));

            Screens.choose(page(viewer, titles(g)[1]).findViewById(R.id.photo), R.string.photo_context_menu_share);
            assertEquals(expected, sharedStream(viewer));
            assertArrayEquals(Screens.asset(Screens.assetPath(g, 1)), Screens.served(expected));
        }
    }

    @Test
    public void wallpaperItemAndLongPressExportTheCurrentPhoto() throws Exception {
        // Without a handler for image ACTION_ATTACH_DATA, the set-as step would have no target.
        Screens.installSetAsApp();
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity viewer = Screens.viewer(g, 2).get();
            clickOption(viewer, R.id.set_as_wallpaper);
            // With write permission not granted, the first export asks for it with request code 2;
            // the granted result below uses that same code to let the export go on.
            assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());
            viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertExported(viewer, Screens.assetPath(g, 2));

            // The second route grants the permission up front, so the long press exports with no
            // request; denying it afterwards makes the next gallery start again on the request
            // path.
            shadowOf(Screens.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            pager(viewer).setCurrentItem(1, false);
            Screens.idle();
            Screens.choose(page(viewer, titles(g)[1]).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
            assertExported(viewer, Screens.assetPath(g, 1));
            shadowOf(Screens.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
