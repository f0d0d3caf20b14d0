package com.sollario.reader_sdk.component.embedding;


public class PSEmbeddingManager implements IEmbeddingManager {
}
