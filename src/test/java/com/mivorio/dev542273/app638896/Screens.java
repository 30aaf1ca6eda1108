/*
 * Helpers that drive the app through Robolectric starting from the launcher intent: home() starts
 * MainActivity, gallery() clicks a list row, follow() builds whatever activity was started last,
 * and viewer() taps a thumbnail from there. Resource and asset names are built from GALLERIES
 * entries with fixed prefixes and suffixes. Provider reads, MediaStore inserts, dialogs and
 * chooser intents are read back from Robolectric shadows. All state lives in the Robolectric
 * application and main looper, so idle() must run after an action that posts work and before its
 * results are read.
 */
package com.mivorio.dev542273.app638896;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: drives the app's screens the way a user and Android do, from the launcher on.
 */
final class Screens {

    /**
     * Each id is joined into resource and asset names; gallery(g) clicks home-list row g, so the
     * row order must match this array.
     */
    static final String[] GALLERIES = {"96114", "96115", "96116", "96117", "96118"};

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, resolved through the PackageManager as Android starts the app. */
    static MainActivity home() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // A change to the manifest's launcher activity fails here first; setup() then takes the
        // activity through create, start and resume.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Creates the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so a second follow for one start fails with
        // "no activity started".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The cast is unchecked: if T differs from the started class, the ClassCastException only
        // surfaces where the caller uses get().
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Gallery {@code g}'s index screen, opened from the home screen. */
    static MivorioActivity gallery(int g) throws Exception {
        MainActivity home = home();
        shadowOf((ListView) home.findViewById(R.id.galleries)).performItemClick(g);
        return Screens.<MivorioActivity>follow(home).get();
    }

    static View thumbnail(Activity index, int position) {
        RecyclerView recycler = index.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // throws here, so only laid-out thumbnails can be tapped.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Gallery {@code g}'s viewer, opened by tapping the thumbnail at {@code position}. */
    static ActivityController<MivorioActivity> viewer(int g, int position) throws Exception {
        MivorioActivity index = gallery(g);
        thumbnail(index, position).performClick();
        return follow(index);
    }

    static String galleryTitle(int g) {
        // For g 0 this looks up the string named "Gallery96114_activity_title"; a missing name
        // gives identifier 0, and getString then throws Resources.NotFoundException.
        return app().getString(app().getResources().getIdentifier(
                "Gallery" + GALLERIES[g] + "_activity_title", "string", app().getPackageName()));
    }

    /** The copy that the last wallpaper export registered with MediaStore. */
    static File lastExport() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
        // Takes the newest insert, so this must run right after the export under test; the DATA
        // column holds the exported file's path.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        return new File(insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    static String[] array(String name) {
        // An unknown array name gives identifier 0, which makes getStringArray throw
        // Resources.NotFoundException.
        return app().getResources().getStringArray(
                app().getResources().getIdentifier(name, "array", app().getPackageName()));
    }

    static String assetPath(int g, int position) {
        String id = GALLERIES[g];
        // For g 0 and position 1, this is "Gallery96114/gallery_638896_542273_96114/" followed by
        // the second entry of the array Gallery96114_photo_files.
        return "Gallery" + id + "/gallery_638896_542273_" + id + "/" + array("Gallery" + id + "_photo_files")[position];
    }

    static byte[] asset(String path) throws IOException {
        try (InputStream in = app().getAssets().open(path)) {
            return readAll(in);
        }
    }

    /** What FileAssetProvider serves to another app for this URI. */
    static byte[] served(Uri uri) throws IOException {
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies 4096-byte chunks until read returns -1; an empty stream gives an empty array. The
        // stream is not closed here, so callers use try-with-resources.
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void idle() {
        // Runs only tasks already queued on the main looper; anything a background thread posts
        // later needs another call, which waitFor makes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on a background thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with 10 ms sleeps, roughly five seconds plus the work itself, before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Long-presses the view and returns the context menu that opens. */
    static AlertDialog longPress(View view) {
        // Resetting first keeps getLatestDialog from returning a dialog opened by an earlier
        // press.
        ShadowDialog.reset();
        view.performLongClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String menuTitles(AlertDialog menu) {
        StringBuilder titles = new StringBuilder();
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins item titles with ", " only for the failure message built by choose.
            titles.append(titles.length() > 0 ? ", " : "").append(list.getAdapter().getItem(i));
        }
        // The header is found by the platform's "alertTitle" id, giving text such as "Header: A,
        // B".
        TextView header = menu.findViewById(app().getResources().getIdentifier("alertTitle", "id", "android"));
        return header.getText() + ": " + titles;
    }

    /** Long-presses the view and picks the context menu item with that title. */
    static void choose(View view, int titleId) {
        AlertDialog menu = longPress(view);
        ListView list = menu.getListView();
        String title = app().getString(titleId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is compared through String.valueOf; the first match is clicked and
            // the looper idled so the item's action runs before returning.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        fail("no menu item " + title + " in " + menuTitles(menu));
    }

    /** Installs another app's activity that handles {@code intent}. */
    static void installActivity(Intent intent, String packageName, String activityName) {
        // A minimal ResolveInfo, enough for the shadow package manager to return this handler for
        // a matching intent.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = activityName;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** Installs an app that takes ACTION_ATTACH_DATA for images, so "set as" has a target. */
    static void installSetAsApp() {
        installActivity(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"),
                "com.example.photos", "com.example.photos.SetAs");
    }

    /** The intent that a started chooser offers. */
    static Intent chosen(Intent chooser, String title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        // Returns the wrapped EXTRA_INTENT after checking the chooser action and title; gives null
        // if the chooser carries no wrapped intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
