/*
 * Drives the home list, Up navigation, the menus on a device without wallpaper support, and Glide
 * setup under Robolectric, with Screens building each screen. Every test loops over
 * Screens.GALLERIES, so a gallery added to the app must be added there as well, in the same order.
 */
package com.mivorio.dev542273.app638896;

import static com.mivorio.dev542273.app638896.Screens.GALLERIES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * String.valueOf turns a null title into the text "null", so the comparison fails with a
     * readable value.
     */
    private static String title(MivorioActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Up shows when DISPLAY_HOME_AS_UP is set among the bar's display option bits.
     */
    private static boolean showsUp(MivorioActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void launcherListsTheGalleriesAndOpensEach() throws Exception {
        MainActivity home = Screens.home();
        ListView list = home.findViewById(R.id.galleries);
        // One row per gallery, and the home screen, whose isParentReachable is false, must show no
        // Up arrow.
        assertEquals(GALLERIES.length, list.getAdapter().getCount());
        assertFalse(showsUp(home));

        for (int g = 0; g < GALLERIES.length; g++) {
            String expected = Screens.galleryTitle(g);
            assertEquals(expected, list.getAdapter().getItem(g));

            // Row g must open a class named "Gallery" followed by GALLERIES[g] and show that row's
            // title in its bar, so both lists must follow MainActivity's order.
            shadowOf(list).performItemClick(g);
            MivorioActivity gallery = Screens.<MivorioActivity>follow(home).get();
            assertEquals("Gallery" + GALLERIES[g], gallery.getClass().getSimpleName());
            assertEquals(expected, title(gallery));
        }
    }

    @Test
    public void upFromIndexAndViewerReturnsHome() throws Exception {
        // Checks both the gallery index and its viewer at photo 0: pressing home must start
        // MainActivity with CLEAR_TOP and finish the screen, as onSupportNavigateUp does.
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity viewer = Screens.viewer(g, 0).get();
            MivorioActivity index = Screens.gallery(g);
            for (MivorioActivity screen : new MivorioActivity[]{index, viewer}) {
                assertTrue(showsUp(screen));
                shadowOf(screen).clickMenuItem(android.R.id.home);
                Intent up = shadowOf(screen).getNextStartedActivity();
                assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
                assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void noWallpaperActionWhereTheDeviceCantTakeOne() throws Exception {
        // With wallpaper unsupported, a long-press menu must read like "Photo: Share" rather than
        // "Photo: Set as wallpaper, Share", leaving Share as the only item. The viewer's options
        // menu must drop set_as_wallpaper but keep captions.
        shadowOf(WallpaperManager.getInstance(Screens.app())).setIsWallpaperSupported(false);
        String share = Screens.app().getString(R.string.photo_context_menu_share);

        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity index = Screens.gallery(g);
            assertTrue(Screens.menuTitles(Screens.longPress(Screens.thumbnail(index, 0))).endsWith(": " + share));

            MivorioActivity viewer = Screens.viewer(g, 0).get();
            Screens.idle();
            assertEquals(null, shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
            assertTrue(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions) != null);
            assertTrue(Screens.menuTitles(Screens.longPress(viewer.findViewById(R.id.photo))).endsWith(": " + share));
        }
    }

    @Test
    public void glideTakesTheAppsModule() {
        Glide glide = Glide.get(Screens.app());
        // decodeFormat is a private field read by name through ReflectionHelpers, so this check
        // depends on that field name inside Glide.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
    }
}
