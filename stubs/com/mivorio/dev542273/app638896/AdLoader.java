/*
 * Stand-in for the ad network's loader, which is not rebuilt here. No ad is served, so the ad slot
 * stays hidden.
 */
package com.mivorio.dev542273.app638896;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdLoader {

    public static void load(Activity activity, LinearLayout adLayout) {
        load(activity, adLayout, null);
    }

    public static void load(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
