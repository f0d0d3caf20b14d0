package com.sollario.reader_sdk.fragment.page.edition.pdf;

/** The back cover of a replica edition. */
public class PSPdfRearCoverFragment extends PSPdfPageFragment {
    @Override
    protected String getPageTypeDef() {
        return "rearcover";
    }
}
