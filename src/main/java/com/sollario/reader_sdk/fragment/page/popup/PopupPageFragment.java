package com.sollario.reader_sdk.fragment.page.popup;


public class PopupPageFragment extends com.sollario.reader_sdk.fragment.page.PageFragment {
}
