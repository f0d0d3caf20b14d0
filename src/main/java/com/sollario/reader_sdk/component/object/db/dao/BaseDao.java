package com.sollario.reader_sdk.component.object.db.dao;

import java.util.List;

/** Writes of one content table: insert (returning the row id, or -1 when the row exists), replace and upsert. */
public interface BaseDao<T> {
    long insert(T object);

    void insertAll(List<T> objects);

    void replace(T object);

    void upsert(T object);
}
