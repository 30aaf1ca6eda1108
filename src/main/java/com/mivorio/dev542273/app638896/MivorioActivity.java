/*
 * Gives every screen one onCreate order: the subclass's layout first, then the action bar set from
 * the subclass's flags. Up navigation doesn't consult isParentReachable. It asks
 * ParentActivityChecker for the first class name that loads, starts that class with CLEAR_TOP and
 * finishes this screen.
 */
package com.mivorio.dev542273.app638896;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. onCreate sets the screen's layout through setContentView() and sets up the
 * action bar: shown while isToolbarEnabled(), with Up while isParentReachable(). Up opens the
 * parent screen named in getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the action bar is fetched, so the setup below works on the screen's own
        // layout.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar and none was set; the
        // toolbar flags then have no effect.
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        Class<?> parent = ParentActivityChecker.findParent(this);
        // Returning false when no parent class loads leaves the screen open.
        if (parent == null) {
            return false;
        }
        Intent intent = new Intent(this, parent);
        // CLEAR_TOP closes any activities above an existing parent in the task, so repeated Up
        // presses don't grow the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Tells whether a screen's parent exists in the app: the first class named in its
     * getParentClassNamesArray() that can be loaded.
     */
    static class ParentActivityChecker {

        boolean isReachable(MivorioActivity activity, String style) {
            return findParent(activity) != null;
        }

        /**
         * Names are tried in array order and the first one that Class.forName loads wins; each
         * must be a fully qualified class name, and an empty array gives null.
         */
        static Class<?> findParent(MivorioActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    // Not in this app; try the next name
                }
            }
            return null;
        }
    }
}
