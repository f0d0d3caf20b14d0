package com.sollario.reader_sdk.fragment.page.popup;


public class PopupWebViewFragment extends PopupPageFragment {
}
