package com.obvevex.model.mini.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.base.AppConfig;
import com.obvevex.model.mini.bean.MediaBean;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.VideoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import core.framework.app.common.thread.ThreadUtils;

/**
 * Helpers of the screens: analytics, device checks, the template files of an edit, media lookup
 * and face cropping.
 */
public class AppUtils {
    /** Simple class name of the resumed activity, or null when none is. */
    private static volatile String resumedActivity;

    /** Registered by MyApplication, keeps resumedActivity current for isForeground. */
    public static final Application.ActivityLifecycleCallbacks LIFECYCLE =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    resumedActivity = activity.getClass().getSimpleName();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    resumedActivity = null;
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle state) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    /** Stand-in for the analytics service: the event goes to the log. */
    public static void trackEvent(Map<String, String> params, String event) {
        Log.i("Analytics", event + " " + params);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Folder for the app's own files, without a trailing separator. */
    public static String getStoragePath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Forgets the previous edit's slots, sources and media. */
    public static void clearCache() {
        AppConfig.sources.clear();
        AppConfig.videos.clear();
        AppConfig.mediaGroups.clear();
    }

    /** The template's slots become the edit's (a copy, so clearCache leaves the template alone). */
    public static void saveSelectedTemplate(TemplateBean bean) {
        AppConfig.videos = new ArrayList<>(bean.getVideos());
    }

    /** Name of the template's top folder inside its zip. */
    public static String buildCacheName(String id, String shortCode) {
        return id + "_" + shortCode;
    }

    /**
     * On an IO thread: unzips zipPath into targetPath and copies targetPath/cacheName into the
     * works folder (AppConfig.lastKey), then sends what 48 with arg1 0 and obj key, or arg1 1 on
     * any failure.
     */
    public static void unzipAndOpen(String zipPath, String targetPath, String cacheName,
                                    Handler handler, String key) {
        ThreadUtils.runOnIoThread(() -> {
            try {
                unzip(new File(zipPath), new File(targetPath));
                copyDir(new File(targetPath, cacheName), new File(AppConfig.lastKey));
                Message.obtain(handler, 48, 0, 0, key).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                Message.obtain(handler, 48, 1, 0, null).sendToTarget();
            }
        });
    }

    private static void unzip(File zip, File target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        FileUtils.copy(in, out);
                    }
                }
            }
        }
    }

    /** Copies the folder's content into to, keeping sub folders; a missing folder fails. */
    private static void copyDir(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) throw new FileNotFoundException(from.getPath());
        to.mkdirs();
        for (File file : files) {
            File dest = new File(to, file.getName());
            if (file.isDirectory()) {
                copyDir(file, dest);
            } else {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(dest)) {
                    FileUtils.copy(in, out);
                }
            }
        }
    }

    /**
     * Fills groups with the device's pictures, newest first: every item under the files_all name
     * (the first entry), and each under its parent folder's name.
     */
    public static void loadFolders(Context context, Map<String, List<MediaBean>> groups) {
        String all = context.getString(R.string.files_all);
        List<MediaBean> allMedia = new ArrayList<>();
        groups.put(all, allMedia);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor c = context.getContentResolver().query(images, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(2);
                if (path == null) continue;
                MediaBean bean = new MediaBean(c.getString(1), path,
                        ContentUris.withAppendedId(images, c.getLong(0)), c.getString(3));
                allMedia.add(bean);
                String folder = new File(path).getParentFile().getName();
                if (!folder.equals(all)) {
                    groups.computeIfAbsent(folder, k -> new ArrayList<>()).add(bean);
                }
            }
        }
    }

    /**
     * Copies the content into the cache folder under the item's media id and the file name of
     * path, so pictures of one name from two folders keep their own copies; returns the copy.
     */
    public static File copyToFile(Uri uri, String path, Context context) {
        File file = new File(context.getExternalCacheDir(),
                "cache/" + uri.getLastPathSegment() + "_" + new File(path).getName());
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /** copyToFile, then the copy becomes the copyPath of that slot's source. */
    public static void copyToCache(Uri uri, String path, Context context, int slot) {
        AppConfig.sources.get(slot).setCopyPath(copyToFile(uri, path, context).getPath());
    }

    public static boolean hasFace(Context context, String path) {
        Bitmap bitmap = decodeForFaces(path);
        if (bitmap == null) return false;
        boolean found = findFace(bitmap) != null;
        bitmap.recycle();
        return found;
    }

    /** The area around the first face, at the slot's lottie size; null when there is no face. */
    public static Bitmap detectFace(Context context, String path, Object unused, VideoBean video) {
        return cropFace(path, video, 3f, 0.3f);
    }

    /** Like detectFace with a taller area reaching above the head, for hair slots. */
    public static Bitmap detectHair(Object unused, String path, VideoBean video) {
        return cropFace(path, video, 4.5f, -0.5f);
    }

    /**
     * Crops an area heightEyes eye distances high, of the lottie's aspect, centred shiftEyes eye
     * distances below the face's midpoint (kept inside the image), scaled to the lottie size.
     */
    private static Bitmap cropFace(String path, VideoBean video, float heightEyes, float shiftEyes) {
        Bitmap bitmap = decodeForFaces(path);
        if (bitmap == null) return null;
        FaceDetector.Face face = findFace(bitmap);
        if (face == null) {
            bitmap.recycle();
            return null;
        }
        PointF mid = new PointF();
        face.getMidPoint(mid);
        float eyes = face.eyesDistance();
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float h = Math.min(eyes * heightEyes, bh);
        float w = h * video.getLottieWidth() / video.getLottieHeight();
        if (w > bw) {
            h = h * bw / w;
            w = bw;
        }
        int left = (int) Math.max(0, Math.min(mid.x - w / 2, bw - w));
        int top = (int) Math.max(0, Math.min(mid.y + eyes * shiftEyes - h / 2, bh - h));
        Bitmap crop = Bitmap.createBitmap(bitmap, left, top, Math.max(1, (int) w), Math.max(1, (int) h));
        return ImageUtils.scaleTo(crop, video.getLottieWidth(), video.getLottieHeight());
    }

    /**
     * Decodes the image upright at a sample size of its long side / 1024, which BitmapFactory
     * rounds down to a power of two (an image under 2048 px is decoded whole), as the RGB_565
     * bitmap of even width that FaceDetector needs; null when it cannot be decoded.
     */
    private static Bitmap decodeForFaces(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = Math.max(1, Math.max(opt.outWidth, opt.outHeight) / 1024);
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeFile(path, opt);
        if (decoded == null) return null;
        decoded = ImageUtils.rotate(decoded, ImageUtils.readOrientation(path), true);
        Bitmap even = Bitmap.createBitmap(decoded.getWidth() & ~1, decoded.getHeight(),
                Bitmap.Config.RGB_565);
        new Canvas(even).drawBitmap(decoded, 0, 0, null);
        decoded.recycle();
        return even;
    }

    private static FaceDetector.Face findFace(Bitmap bitmap) {
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int n = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1).findFaces(bitmap, faces);
        return n > 0 ? faces[0] : null;
    }

    /** Like counts as shown in the feed: 999, 1.2K, 3.4M. */
    public static String formatCount(int count) {
        if (count < 1000) return String.valueOf(count);
        // From 999,950 on, one decimal of K would round to "1000.0K".
        if (count < 999950) return String.format(Locale.US, "%.1fK", count / 1000f);
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Duration of the video in ms, 0 when it cannot be read. */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** True while the app's resumed activity has this simple class name. */
    public static boolean isForeground(String activityName, Context context) {
        return activityName.equals(resumedActivity);
    }
}
