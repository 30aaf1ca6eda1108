/*
 * Callback that ImageLoader runs on the main thread once a decode finishes; before it shows the
 * image it compares the view's tag with the path it was made for.
 */
package com.mivorio.dev542273.app638896;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a drawable that ImageLoader loaded on the view that asked for it. The view's tag names the
 * path it is waiting for; a view that was bound to another photo since then keeps its image.
 */
public class ImageLoadTask {

    private final ImageView imageView;
    private final String path;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    void onLoaded(BitmapDrawable drawable) {
        // A null tag never equals the path, so a view that was already filled from the cache is
        // left alone.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
