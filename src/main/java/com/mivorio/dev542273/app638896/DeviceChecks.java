/*
 * Asks WallpaperManager, through the application instance, whether this device takes a wallpaper,
 * so MivorioApplication.onCreate must have run before it is called.
 */
package com.mivorio.dev542273.app638896;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device lets the app do.
 */
public class DeviceChecks {

    /**
     * True when the app can't set a wallpaper here: the device has no wallpaper (API 23+), or the
     * user may not change it (API 24+).
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // Each SDK guard keeps older releases from calling a method they don't have, so below API
        // 23 the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
    }
}
