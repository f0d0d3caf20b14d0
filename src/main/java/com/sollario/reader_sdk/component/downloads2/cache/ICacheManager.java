package com.sollario.reader_sdk.component.downloads2.cache;


public interface ICacheManager {
}
