package com.sollario.reader_sdk.fragment;


public class WebViewFragment extends BaseFragment {
}
