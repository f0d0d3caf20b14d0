/*
 * Stores serialized Java objects in one SQLite table keyed by id and type, so different types may
 * reuse the same id. put inserts or replaces a row. The read methods all go through query, which
 * returns the deserialized objects with the most recently updated first and skips rows whose data
 * cannot be read back. Each public method is synchronized on the store, so calls from several
 * threads run one at a time against the helper's database.
 */
package com.sollario.reader_sdk.component.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stores editions, pages and bookmarks as serialized rows; every query takes its values as parameters. */
public class PSContentStore extends SQLiteOpenHelper {
    public static final String TYPE_EDITION = "edition";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_BOOKMARK = "bookmark";

    public PSContentStore(Context context) {
        super(context, "ps_reader_content.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key (id, type) lets an edition and a page share an id. edition_guid ties
        // pages and bookmarks to their edition, and downloaded holds 0 or 1.
        db.execSQL("CREATE TABLE content (id TEXT NOT NULL, type TEXT NOT NULL, edition_guid TEXT, "
                + "downloaded INTEGER DEFAULT 0, updated INTEGER, data BLOB, PRIMARY KEY (id, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * With CONFLICT_REPLACE, a second put with the same type and id replaces the whole row,
     * including the downloaded flag. Serialization runs before any database write, so an object
     * that cannot be serialized throws IllegalStateException and leaves the table unchanged.
     */
    public synchronized void put(String type, String id, String editionGuid, boolean downloaded, Serializable object) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("edition_guid", editionGuid);
        values.put("downloaded", downloaded ? 1 : 0);
        // Each put sets a new timestamp, and query orders by it descending, so the latest put
        // comes first.
        values.put("updated", System.currentTimeMillis());
        values.put("data", serialize(object));
        getWritableDatabase().insertWithOnConflict("content", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized Object get(String type, String id) {
        // The primary key lets at most one row match. The result is null when there is no row or
        // when its data fails to deserialize.
        List<Object> list = query("type = ? AND id = ?", new String[]{type, id});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<Object> getAll(String type) {
        return query("type = ?", new String[]{type});
    }

    public synchronized List<Object> getDownloaded(String type) {
        // This matches only rows stored with downloaded true, which put writes as 1.
        return query("type = ? AND downloaded = 1", new String[]{type});
    }

    public synchronized List<Object> getForEdition(String type, String editionGuid) {
        return query("type = ? AND edition_guid = ?", new String[]{type, editionGuid});
    }

    public synchronized void delete(String type, String id) {
        getWritableDatabase().delete("content", "type = ? AND id = ?", new String[]{type, id});
    }

    public synchronized void deleteEdition(String editionGuid) {
        // This removes the rows that point at the edition through edition_guid and also the
        // edition's own row, which is stored with type edition and id equal to the guid. For
        // example, deleteEdition("g1") removes pages whose edition_guid is g1 and the row (g1,
        // edition).
        getWritableDatabase().delete("content", "edition_guid = ? OR (type = ? AND id = ?)",
                new String[]{editionGuid, TYPE_EDITION, editionGuid});
    }

    public synchronized void deleteAll() {
        // A null where clause deletes every row of every type.
        getWritableDatabase().delete("content", null, null);
    }

    private List<Object> query(String selection, String[] args) {
        List<Object> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("content", new String[]{"data"}, selection, args, null, null, "updated DESC")) {
            while (c.moveToNext()) {
                // deserialize returns null for a missing or unreadable blob, and such rows are
                // left out of the list.
                Object o = deserialize(c.getBlob(0));
                if (o != null) list.add(o);
            }
        }
        return list;
    }

    private static byte[] serialize(Serializable object) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(object);
            oos.flush();
            return bos.toByteArray();
        } catch (Exception e) {
            // Checked stream exceptions are rethrown unchecked, so put's signature stays free of
            // throws.
            throw new IllegalStateException(e);
        }
    }

    private static Object deserialize(byte[] bytes) {
        if (bytes == null) return null;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ois.readObject();
        } catch (Exception e) {
            // Any failure, such as a class that is no longer present or corrupt bytes, yields null
            // rather than an exception.
            return null;
        }
    }
}
