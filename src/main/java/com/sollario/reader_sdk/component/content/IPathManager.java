package com.sollario.reader_sdk.component.content;

/** Where content is kept on disk. Paths end with the separator, so a file name can be appended. */
public interface IPathManager {
    String getTempDirFor(String... names);
    String getPersistentDirFor(String... names);
}
