package com.sollario.reader_sdk.fragment.reader;


public class PSReader extends com.sollario.reader_sdk.fragment.BaseFragment implements IReader {
}
