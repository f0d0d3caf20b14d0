package com.sollario.reader_sdk.component.bookmarks;


public class PSBookmarkManager implements IBookmarkManager {
}
