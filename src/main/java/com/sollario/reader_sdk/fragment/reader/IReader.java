package com.sollario.reader_sdk.fragment.reader;


public interface IReader {
}
