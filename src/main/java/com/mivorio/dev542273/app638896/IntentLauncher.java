/*
 * Starts an activity from the given screen with the intent exactly as it was passed, adding no
 * flags.
 */
package com.mivorio.dev542273.app638896;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's own screens.
 */
public class IntentLauncher {

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
