package com.sollario.reader_sdk.fragment.page.edition.pdf;

/** The front cover of a replica edition. */
public class PSPdfCoverFragment extends PSPdfPageFragment {
    @Override
    protected String getPageTypeDef() {
        return "cover";
    }
}
