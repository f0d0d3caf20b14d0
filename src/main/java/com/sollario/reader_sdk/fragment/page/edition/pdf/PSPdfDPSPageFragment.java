package com.sollario.reader_sdk.fragment.page.edition.pdf;

/** A double page spread: both pages of the group side by side. */
public class PSPdfDPSPageFragment extends PSPdfPageFragment {
    @Override
    protected String getPageTypeDef() {
        return "dpspage";
    }
}
