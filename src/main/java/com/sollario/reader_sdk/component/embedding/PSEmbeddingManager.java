package com.sollario.reader_sdk.component.embedding;

import com.sollario.reader_sdk.IReaderManager;

public class PSEmbeddingManager implements IEmbeddingManager {
    protected final IReaderManager mReaderManager;

    public PSEmbeddingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }
}
