/*
 * Checks, through the application's PackageManager, which installed activities can set a
 * wallpaper, and opens the system picker.
 */
package com.mivorio.dev542273.app638896;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The routes other apps offer for setting a wallpaper.
 */
public class WallpaperHelper {

    /**
     * True when an installed activity takes ACTION_ATTACH_DATA for images: the "set as" chooser.
     */
    public static boolean supportsSetAs() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return handles(intent);
    }

    /**
     * True when an activity handles ACTION_SET_WALLPAPER: the system wallpaper picker.
     */
    public static boolean hasFallback() {
        return handles(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Opens the system wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles this intent, so
        // callers should check hasFallback first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean handles(Intent intent) {
        PackageManager packageManager = MivorioApplication.getInstance().getPackageManager();
        // Flags 0 list every matching activity, and one match is enough; MivorioApplication must
        // already have run onCreate.
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}
