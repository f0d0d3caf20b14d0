package com.sollario.reader_sdk.fragment.page.edition.pdf;


public class PSPdfPageFragment extends com.sollario.reader_sdk.fragment.page.PageFragment {
}
