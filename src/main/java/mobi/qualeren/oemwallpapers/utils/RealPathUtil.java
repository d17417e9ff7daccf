/*
 * Turns a file or content uri into a filesystem path: file uris give their own path, documents
 * from the external storage, downloads and media providers are mapped through their document id,
 * and other content uris are looked up by their DATA column. Each case that cannot be resolved
 * yields null rather than an exception.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

    /**
     * The file path behind a file: or content: uri (documents from external storage, downloads
     * and media included), or null when the uri names no file.
     */
    public static String getRealPathFrom(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // Document uris are handled first because each provider encodes its id differently;
        // isDocumentUri exists only from KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:Pictures/a.jpg"
                String[] split = documentId.split(":", 2);
                // Only ids on the primary volume are mapped; any other volume falls through to
                // null.
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the full path after the prefix.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring("raw:".length());
                }
                // Any other downloads id must be a numeric row id, appended to the public
                // downloads uri; a non-numeric id gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42"
                String[] split = documentId.split(":", 2);
                // Only image documents are resolved: the part after the colon becomes the _ID
                // argument in a query on the external images table.
                if (split.length == 2 && "image".equals(split[0])) {
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            // Documents from any other provider, or with ids that did not match, give null.
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Asks only for the DATA column and returns it from the first row. It gives null when the
     * cursor is null or empty, the column is absent or the query throws, and closes the cursor in
     * each case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
