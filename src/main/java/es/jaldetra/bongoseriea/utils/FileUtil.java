package es.jaldetra.bongoseriea.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hypertrack.hyperlog.HyperLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * File path of a file or content URI. For content, the provider's _data column is used when
     * it has one; otherwise the content is copied to a file in the cache directory and that
     * path is returned. Other schemes give null.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers without a _data column throw here; the copy below still works.
            HyperLog.d(TAG, "no _data column: " + e.getMessage());
        }

        String name = uri.getLastPathSegment();
        File file = new File(context.getCacheDir(), name == null ? "import" : new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new URISyntaxException(uri.toString(), "cannot open");
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new URISyntaxException(uri.toString(), e.getMessage() == null ? "cannot read" : e.getMessage());
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletes a plain file; false when it does not exist or cannot be deleted.
     */
    public static boolean deleteSingleFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            boolean ok = file.delete();
            HyperLog.d(TAG, "delete " + path + ":" + ok);
            return ok;
        }
        HyperLog.d(TAG, "no file to delete: " + path);
        return false;
    }
}
