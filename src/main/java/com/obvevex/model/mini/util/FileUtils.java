/*
 * Maps small folder numbers to named folders under the app's external files dir and provides the
 * stream, text, delete and PNG helpers used around the app. Only copy lets its IOException
 * through. The other helpers turn failures into null, a log line or an ignored result.
 */
package com.obvevex.model.mini.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's folders and small file helpers.
 */
public class FileUtils {
    /**
     * Folder n under the app's external files dir, created if missing, as a path ending in "/":
     * 3 list cache, 4 works, 5 template downloads, 7 exports.
     */
    public static String getDirectory(Context context, int n) {
        // Numbers other than 3, 4, 5 and 7 still get a folder, named "dir" plus the number; for
        // example, 6 gives "dir6".
        String name;
        switch (n) {
            case 3: name = "list"; break;
            case 4: name = "works"; break;
            case 5: name = "templates"; break;
            case 7: name = "exports"; break;
            default: name = "dir" + n;
        }
        File dir = new File(context.getExternalFilesDir(null), name);
        dir.mkdirs();
        // The trailing "/" lets callers build file paths by plain string concatenation, as in
        // getDirectory(context, 4) + 1.
        return dir.getAbsolutePath() + "/";
    }

    /** The file's text as UTF-8, or null when it cannot be read. */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded only after the whole file is read, so a multi-byte UTF-8
            // character split across two 8 KB reads still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteDir(File file) {
        // listFiles returns null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete removes a folder only when it is empty. Failed
            // deletes are ignored, so part of a tree can remain.
            for (File child : children) deleteDir(child);
        }
        file.delete();
    }

    /** Writes the bitmap as PNG to dir/relativeName, creating the folders on the way. */
    public static void saveBitmap(Bitmap bitmap, String dir, String relativeName) {
        // relativeName may contain subfolders, e.g. "images/img_0.png", so the parent is taken
        // from the resolved file rather than from dir.
        File file = new File(dir, relativeName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies the whole stream; used by the other helpers of this package. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        // The loop reads until -1 and writes only the n bytes each read returned. Neither stream
        // is closed here; the caller owns both.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }
}
