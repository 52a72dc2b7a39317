/*
 * Copies one asset out of the app package into a folder on disk and reports success as a boolean
 * instead of throwing. It shares the stream loop in FileUtils.copy with the other helpers of the
 * package.
 */
package com.obvevex.model.mini.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the APK's assets.
 */
public class AssetCopier {
    /** Copies assets/name to dir/name, creating dir; false when the copy fails. */
    public static boolean copyAsset(Context context, String dir, String name) {
        // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
        // below throws, and the method returns false. The name is used as both the asset path and
        // the file name under dir, and only dir itself is created.
        new File(dir).mkdirs();
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            FileUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
