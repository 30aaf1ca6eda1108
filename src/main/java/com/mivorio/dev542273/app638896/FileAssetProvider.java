/*
 * Serves the app's bundled assets through a content URI so that other apps can read a photo the
 * gallery shares. The URI path, minus its leading slash, is used as the asset name. openAssetFile
 * and openTypedAssetFile both open that asset through the AssetManager cached in onCreate. query
 * reports the name, the size when it is known, and a fixed JPEG type. Insert, delete, update and
 * openFile do nothing.
 */
package com.mivorio.dev542273.app638896;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private static String buildErrorMessage(Uri uri) {
        // Every FileNotFoundException below carries this text: the string resource formatted with
        // the URI, taken from the application singleton rather than from the provider's own
        // context.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    // Cache the AssetManager for use in openAssetFile().
    private AssetManager assetManager;

    public FileAssetProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Set once here; both open methods and query read it.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String filename = uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // Any IOException from openFd, such as an unknown asset name, is reported as
            // FileNotFoundException, the exception these provider methods declare.
            return assetManager.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // This is the same lookup as openAssetFile; the MIME filter and the options are not
        // consulted.
        String filename = uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assetManager.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Zero stands for an unknown size. It stays zero when the asset can't be opened, and it
        // decides below whether a SIZE column is offered at all.
        long contentLength = 0;
        String filename = uri.getPath().substring(1);
        if (filename != null) {
            try {
                AssetFileDescriptor af = assetManager.openFd(filename);
                if (af != null) {
                    // Only the length is needed, so the descriptor is closed straight away.
                    contentLength = af.getLength();
                    af.close();
                }
            } catch (IOException e) {
                // Keep whatever length was read before the failure
            }
        }

        String[] cols = null;
        // Without a known length the SIZE column is left out rather than reported as 0. A
        // 52341-byte asset gets four columns; an asset that fails to open gets three.
        if (contentLength == 0) {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }

        MatrixCursor cursor = new MatrixCursor(cols);
        if (contentLength == 0) {
            // The last path segment serves as both the display name and the DATA value, and the
            // type is always image/jpeg, matching getType.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), contentLength, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
