package com.sollario.reader_sdk.component.content;

import java.io.File;

public interface IPathManager {
    File getTempDirFor(String name);
    File getPersistentDirFor(String name);
}
