package com.sollario.reader_sdk.fragment.simple;


public class PdfFragment extends com.sollario.reader_sdk.fragment.BaseFragment {
}
