/*
 * Backs the MediaStore authority in tests with static in-memory state. register() clears that
 * state and installs the provider, so tests call it before add(). Rows added by tests answer
 * query, and the files map ties ids to files for openFile and delete, covering both added items
 * and files inserted through insert.
 */
package com.obvevex.model.mini;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media provider in tests: the items tests add, and the files the app inserts.
 */
public class MediaProvider extends ContentProvider {
    /**
     * Static, so it outlives each provider instance; register() clears it between tests.
     */
    public static final List<Map<String, Object>> rows = new ArrayList<>();
    /**
     * Ids 1 and up come from add() and ids 1000 and up from insert(), so added and inserted
     * entries share one map.
     */
    public static final Map<Long, File> files = new HashMap<>();

    public static void register() {
        rows.clear();
        files.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A picture or video at file, listed as the device's media store lists it. */
    public static void add(File file, String mime) {
        Map<String, Object> row = new HashMap<>();
        // Ids start at 1 and follow the add order: the third add gets id 3.
        long id = rows.size() + 1;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        rows.add(row);
        files.put(id, file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            // The images collection lists pictures only.
            if (uri.getPath().contains("/images/") && !row.get(MediaStore.MediaColumns.MIME_TYPE).toString().startsWith("image/")) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // After two add() calls the map holds ids 1 and 2, so the next insert gets 1002 and names
        // its file media-1002-<display name> in the cache directory. Nothing is written until
        // openFile.
        long id = 1000 + files.size();
        File file = new File(getContext().getCacheDir(), "media-" + id + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        files.put(id, file);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A write mode such as "w" makes ParcelFileDescriptor create the file, so inserted entries
        // become real files when the app writes them.
        return ParcelFileDescriptor.open(files.get(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row changed and stores nothing.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the id-to-file entry is removed; rows added with add() stay listed.
        return files.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
