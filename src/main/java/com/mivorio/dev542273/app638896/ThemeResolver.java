/*
 * Looks up an activity's theme resource id through PackageManager.
 */
package com.mivorio.dev542273.app638896;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme a screen runs with.
 */
public class ThemeResolver {

    /**
     * Returns the theme resource id of the activity's manifest entry, or the application's theme
     * when the activity sets none.
     */
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the activity's component isn't found in the package; only the
            // application's theme is known then.
            return activity.getApplicationInfo().theme;
        }
    }
}
