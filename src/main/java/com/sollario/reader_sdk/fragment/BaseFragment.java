package com.sollario.reader_sdk.fragment;


public class BaseFragment extends androidx.fragment.app.Fragment {
}
