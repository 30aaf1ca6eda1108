/*
 * Builds the home list from GALLERY_TITLES and, on a tap, starts the activity at the same position
 * in GALLERIES through IntentLauncher. As the root screen it reports no parent and shows the
 * toolbar without an Up arrow.
 */
package com.mivorio.dev542273.app638896;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen and the app's start: lists the galleries by title and opens the tapped one. It
 * is the parent that every gallery names in R.array.activity_000_classes.
 */
public class MainActivity extends MivorioActivity {

    /**
     * GALLERIES and GALLERY_TITLES are read with the same index, so they must keep the same length
     * and order; a new gallery needs an entry in both.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery96114.class, Gallery96115.class, Gallery96116.class, Gallery96117.class, Gallery96118.class
    };

    private static final int[] GALLERY_TITLES = {
            R.string.Gallery96114_activity_title, R.string.Gallery96115_activity_title,
            R.string.Gallery96116_activity_title, R.string.Gallery96117_activity_title,
            R.string.Gallery96118_activity_title
    };

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array makes ParentActivityChecker.findParent return null, so Up does nothing on
        // this screen.
        return new String[0];
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }

        ListView galleries = findViewById(R.id.galleries);
        // simple_list_item_1 shows each title as a single-line text row.
        galleries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        galleries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position picks the class: tapping row 2 opens Gallery96116.
                IntentLauncher.launch(MainActivity.this, new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
    }
}
