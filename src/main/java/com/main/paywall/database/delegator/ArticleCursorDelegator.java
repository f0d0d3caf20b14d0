/*
 * Reads cached article rows from a cursor into ArticleMeta objects: one row, all rows as a list,
 * or all rows keyed by a chosen column. The caller owns the cursor and must call close when done.
 */
package com.main.paywall.database.delegator;

import android.database.Cursor;

import com.main.paywall.database.DatabaseHelper;
import com.main.paywall.model.ArticleMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cursor processor for article meta data cached
 */
public class ArticleCursorDelegator extends CursorDelegate<ArticleMeta> {
    final static String TAG = "ArticleCursorDelegator";

    public ArticleCursorDelegator(Cursor cursor) {
        super(cursor);
    }

    @Override
    public ArticleMeta getObject() {
        String articleId = getString(DatabaseHelper.COLUMN_ARTICLE_ID);
        String articleAccess = getString(DatabaseHelper.COLUMN_ARTICLE_ACCESS);
        return new ArticleMeta(articleId, articleAccess);
    }

    @Override
    public List<ArticleMeta> getObjectList() {
        List<ArticleMeta> articles = new ArrayList<ArticleMeta>();
        // moveToFirst returns false on an empty cursor, which yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                articles.add(getObject());
            } while (cursor.moveToNext());
        }
        return articles;
    }

    /**
     * Keys each row by the string in the named column; when rows share a key, only the last one
     * read is kept.
     */
    public HashMap<String, ArticleMeta> getObjectMap(String key) {
        HashMap<String, ArticleMeta> articles = new HashMap<String, ArticleMeta>();
        if (cursor.moveToFirst()) {
            do {
                articles.put(getString(key), getObject());
            } while (cursor.moveToNext());
        }
        return articles;
    }

    /**
     * Returns the first row, or null when the cursor is empty.
     */
    public ArticleMeta getSingle() {
        if (cursor.moveToFirst()) {
            return getObject();
        }
        return null;
    }

    public void close() {
        cursor.close();
    }
}
