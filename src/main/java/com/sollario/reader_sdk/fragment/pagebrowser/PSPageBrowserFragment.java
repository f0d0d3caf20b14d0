package com.sollario.reader_sdk.fragment.pagebrowser;


public class PSPageBrowserFragment extends PageBrowserFragment {
}
