package com.sollario.reader_sdk.fragment.page.edition.pdf;


public class PSPdfRearCoverFragment extends PSPdfPageFragment {
}
