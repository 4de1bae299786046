/*
 * A ContentProvider whose every data call answers with nothing: query, getType and insert return
 * null, while delete and update return 0. A caller that tries to read or write through it gets no
 * rows and causes no effect.
 */
package com.pridevio.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The authority of Contract's URIs (com.pridevio.zhenglaoshijiaoyu.settings), so that observers of
 * them, such as those of the tags, can be registered and told of changes. The app reads and
 * writes its store through TopicDataManager, so nothing is served through it.
 */
public class SettingsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returns true so the provider counts as loaded; it has nothing to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
