/*
 * Keeps one shared loader that caches decoded asset drawables by path. loadDrawable either returns
 * a cached drawable at once or decodes the asset on AsyncTask's thread pool. The result is posted
 * back to the main thread, where it is cached and passed to ImageLoadTask.onLoaded. Because the
 * cache map is unsynchronized, callers must call loadDrawable from the main thread.
 */
package com.mivorio.dev542273.app638896;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads photos from the app's assets, one loader per app. A drawable that was loaded before is
 * returned at once; otherwise the asset is decoded off the main thread, kept, and handed to the
 * caller's ImageLoadTask on the main thread.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Read and written on the main thread only. */
    private final Map<String, BitmapDrawable> drawables = new HashMap<>();

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application Context replaces the instance, and the new one starts with an
        // empty cache; synchronized keeps two threads from each building a loader.
        if (instance == null || instance.context != application) {
            instance = new ImageLoader(application);
        }
        return instance;
    }

    /**
     * Returns the asset's drawable when it is loaded already. Otherwise returns null and hands the
     * drawable to the task once it is decoded; an asset that can't be read is not handed on.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(assetPath);
                // When decoding fails, nothing is cached and the task is never called, so a later
                // call for the same path tries to decode it again.
                if (bitmap == null) {
                    return;
                }
                // Wrapping the bitmap, caching it and calling the task all happen on the main
                // thread, the only thread that may touch the map and the view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                        drawables.put(assetPath, loaded);
                        task.onLoaded(loaded);
                    }
                });
            }
        });
        return null;
    }

    private Bitmap decode(String assetPath) {
        // try-with-resources closes the asset stream whether decoding succeeds or throws.
        try (InputStream stream = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
