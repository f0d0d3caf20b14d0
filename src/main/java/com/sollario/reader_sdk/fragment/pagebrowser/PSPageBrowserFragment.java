package com.sollario.reader_sdk.fragment.pagebrowser;

import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The page browser of an edition: its sections become tabs, made from the pages' section names when none are given. */
public class PSPageBrowserFragment<T extends IBrowsable> extends PageBrowserFragment<T> {
    public static final String TAG = PSPageBrowserFragment.class.getSimpleName();
    protected boolean mIsZipped;

    /** Pages of a downloaded (zipped) edition take their thumbnails from the download. */
    public void setIsZipped(boolean isZipped) {
        mIsZipped = isZipped;
    }

    @Override
    protected com.sollario.reader_sdk.component.images.ImageOptions buildImageOptions() {
        com.sollario.reader_sdk.component.images.ImageOptions options = super.buildImageOptions();
        options.checkForDownloaded = mIsZipped;
        return options;
    }

    @Override
    public void loadContent() {
        if (mSections == null && mPages != null) mSections = buildSections();
        super.loadContent();
    }

    /** One section per run of pages with the same section name, starting at the run's first page. */
    protected ArrayList<ReaderSection> buildSections() {
        LinkedHashMap<String, ReaderSection> sections = new LinkedHashMap<>();
        for (int i = 0; i < mPages.size(); i++) {
            T page = mPages.get(i);
            String name = page instanceof BaseReaderPage ? ((BaseReaderPage) page).getSection() : null;
            if (name == null || name.isEmpty() || sections.containsKey(name)) continue;
            ReaderSection section = new ReaderSection();
            section.setId(name);
            section.setName(name);
            section.setStartPage(i + 1);
            sections.put(name, section);
        }
        return new ArrayList<>(sections.values());
    }
}
