package com.sollario.reader_sdk.fragment.page;


public class PageFragment extends com.sollario.reader_sdk.fragment.BaseFragment {
}
