package com.sollario.reader_sdk.fragment;


public class BaseContentFragment extends BaseFragment {
}
