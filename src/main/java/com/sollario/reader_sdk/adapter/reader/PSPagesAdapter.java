/*
 * Supplies the PDF fragment kinds that PagesAdapter chooses between. PagesAdapter.makeFragment
 * decides whether a group is a spread, a front cover, a rear cover or a plain page and calls the
 * matching method here, which returns a new PDF fragment without reading the group; makeFragment
 * attaches the group and its arguments afterwards.
 */
package com.sollario.reader_sdk.adapter.reader;

import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfCoverFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfDPSPageFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfRearCoverFragment;

/** Pages of a replica edition, each shown by a PDF page fragment. */
public class PSPagesAdapter extends PagesAdapter {
    public PSPagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public PageFragment getPageFragment(PageGroup pageGroup) {
        return new PSPdfPageFragment();
    }

    @Override
    public PageFragment getCoverPageFragment(PageGroup pageGroup) {
        return new PSPdfCoverFragment();
    }

    @Override
    public PageFragment getRearCoverPageFragment(PageGroup pageGroup) {
        return new PSPdfRearCoverFragment();
    }

    @Override
    public PageFragment getDPSPageFragment(PageGroup pageGroup) {
        // Reached only for dual-page groups with exactly two pages.
        return new PSPdfDPSPageFragment();
    }
}
