/*
 * Static access to the running application: the instance is set once in onCreate and read through
 * getInstance.
 */
package com.mivorio.dev542273.app638896;

import android.app.Application;

/**
 * The app's Application, named in the manifest. It keeps the running instance for code that has
 * no Context of its own (FileAssetProvider, DeviceChecks, WallpaperHelper).
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
