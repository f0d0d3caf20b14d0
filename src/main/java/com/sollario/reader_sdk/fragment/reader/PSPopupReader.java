package com.sollario.reader_sdk.fragment.reader;


public class PSPopupReader extends PSReader {
}
