/*
 * Resolves a picture Uri to a file path by trying several cases in order. A file Uri gives its
 * path directly. On KitKat and later, a document Uri is handled according to its provider
 * authority. Any other content Uri is looked up through its _data column in getDataColumn.
 */
package com.belritix.smartlib.helpers;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picture Uri returned by the gallery, for the upload.
 */
public class RealPathUtil {

    /**
     * The path of a file:// Uri, of a media or external-storage document, or the _data column of
     * another content:// Uri; null when the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 splits "image:42" into "image" and "42"; an id without a colon gives
            // a single part, hence the length checks below.
            String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is resolved: "primary:DCIM/a.jpg" becomes the external
                // storage directory plus "/DCIM/a.jpg". Other volumes give null.
                return "primary".equalsIgnoreCase(docId[0]) && docId.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + docId[1] : null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // An id such as "raw:/path/x.jpg" already carries the path after the prefix.
                if ("raw".equalsIgnoreCase(docId[0]) && docId.length > 1) {
                    return docId[1];
                }
                // Otherwise the last part of the id is parsed as a number and appended to the
                // public downloads Uri; a non-numeric id throws NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId[docId.length - 1]));
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && docId.length > 1) {
                Uri contentUri;
                // The type before the colon picks the table to search; any type other than video
                // or audio is looked up among images.
                if ("video".equals(docId[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(docId[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after the colon is matched against the _ID column.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{docId[1]});
            }
        }
        // Document Uris from other authorities, and those skipped above, also end up here.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Returns the first row's path, or null when there are no rows; the cursor is closed
            // in both cases.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
