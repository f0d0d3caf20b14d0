package com.sollario.reader_sdk.component.object.db.dao;


public interface BaseDao<T> {
}
