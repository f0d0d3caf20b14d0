package com.sollario.reader_sdk.fragment.pagebrowser;


public class PageBrowserFragment extends com.sollario.reader_sdk.fragment.BaseFragment {
}
