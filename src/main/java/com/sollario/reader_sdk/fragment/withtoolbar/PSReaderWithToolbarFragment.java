package com.sollario.reader_sdk.fragment.withtoolbar;


public class PSReaderWithToolbarFragment extends com.sollario.reader_sdk.fragment.BaseFragment {
}
