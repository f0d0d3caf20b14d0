/*
 * Renders the PDF pages of a page group into image views, one view per page, laid out side by
 * side. loadPageContent checks the group, lets the base class load it, then builds the views with
 * setupPageViews and starts loadPage at index 0. loadPage and showPdf then call each other in
 * turn. Each page's file comes from the edition's persistent folder when it exists, or is
 * downloaded into the edition's temp folder, and is drawn into the view at the same index before
 * the next index is loaded. The listener gets the group once the index passes the last page, or
 * the first failure, which stops the chain.
 */
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.fragment.page.PageFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A replica (PDF) page: finds each page's PDF in the downloaded edition or fetches it, and renders it. */
public class PSPdfPageFragment extends PageFragment {

    /** Draws the first page of a PDF file; double tap zoom can be switched off. */
    public static class PdfViewCtrl extends AppCompatImageView {
        /**
         * The fragment sets this from its mDoubleTapEnable on every view it creates, in setupViews
         * and setupPageViews.
         */
        protected boolean mAllowDoubleTapZoom = true;

        public PdfViewCtrl(Context context) {
            this(context, null);
        }

        public PdfViewCtrl(Context context, AttributeSet attrs) {
            super(context, attrs);
            // FIT_CENTER scales the rendered bitmap to fit the view and keeps the page's aspect
            // ratio, so the bitmap's size set in openFile need not match the view's size.
            setScaleType(ScaleType.FIT_CENTER);
        }

        public void setAllowDoubleTapZoom(boolean allow) { mAllowDoubleTapZoom = allow; }
        public boolean isAllowDoubleTapZoom() { return mAllowDoubleTapZoom; }

        /**
         * Renders only page 0 of the file into a new bitmap and shows it. Try-with-resources
         * closes the page, the renderer and the descriptor when rendering ends, even when it
         * fails, and any IOException from opening the file passes to the caller.
         */
        public void openFile(File file) throws java.io.IOException {
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd);
                 PdfRenderer.Page page = renderer.openPage(0)) {
                // The bitmap is at least as wide as the screen, so a view that has not been laid
                // out yet (width 0) still gets a full-width render.
                int width = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
                // Height keeps the page's aspect ratio: a 612x792 page at width 1080 gives
                // 1080*792/612 = 1397 with integer division. Both Math.max guards stop a zero page
                // width from dividing by zero and keep the height at least 1.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // A new ARGB bitmap starts transparent and render draws over it without clearing
                // it, so it is filled with white first to give the page an opaque background.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Made once in setupViews and reused as view 0 by every call to setupPageViews.
     */
    protected PdfViewCtrl mPdfViewCtrl;
    protected ViewGroup mPagesContainer;
    protected boolean mDoubleTapEnable = true;
    /**
     * Views of the current group in page order; an index in this list is the same index in
     * group.getPages() that showPdf draws into.
     */
    protected final List<PdfViewCtrl> mPdfViews = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_pdf_page;
    }

    protected String getContentType() {
        return "pdf";
    }

    @Override
    protected String getPageTypeDef() {
        return "pdf";
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        mPagesContainer = root.findViewById(R.id.ps_pdf_pages);
        mPdfViewCtrl = new PdfViewCtrl(root.getContext());
        mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable);
    }

    /** The views a group needs: one for a single page, two side by side for a spread. */
    protected void setupPageViews(PageGroup group) {
        if (mPagesContainer == null) return;
        // Views from any earlier group are removed first, so loading again never stacks views.
        mPagesContainer.removeAllViews();
        mPdfViews.clear();
        // A group that reports zero pages still gets one view.
        int count = Math.max(1, group.getPageCount());
        for (int i = 0; i < count; i++) {
            // Index 0 reuses mPdfViewCtrl, which removeAllViews has just taken out of the
            // container, so it can be added again.
            PdfViewCtrl view = i == 0 ? mPdfViewCtrl : new PdfViewCtrl(mPagesContainer.getContext());
            view.setAllowDoubleTapZoom(mDoubleTapEnable);
            // Width 0 with weight 1 gives each view an equal share of the width, so a spread shows
            // two halves. The weight is carried by LinearLayout params.
            mPagesContainer.addView(view, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            mPdfViews.add(view);
        }
    }

    @Override
    protected void loadPageContent(PageGroup pageGroup, IContentManager.IContentListener<PageGroup> contentListener) {
        // A missing or empty group fails at once with INVALID_PAGES and never reaches the base
        // class.
        if (pageGroup == null || pageGroup.getPages().isEmpty()) {
            contentListener.failed(new ContentException(ContentException.Reason.INVALID_PAGES, TAG));
            return;
        }
        super.loadPageContent(pageGroup, new IContentManager.IContentListener<PageGroup>() {
            @Override
            public void deliverContent(PageGroup content) {
                // The views are built from the group the base class delivers, before any page is
                // drawn into them.
                setupPageViews(content);
                loadPage(content, 0, contentListener);
            }

            @Override
            public void failed(ContentException ex) {
                contentListener.failed(ex);
            }
        });
    }

    protected void loadPage(final PageGroup group, final int index, final IContentManager.IContentListener<PageGroup> listener) {
        List<BaseReaderPage> pages = group.getPages();
        // Passing the last page means every earlier page was shown, so the whole group is
        // delivered. This is the chain's only success exit.
        if (index >= pages.size()) {
            listener.deliverContent(group);
            return;
        }
        final BaseReaderPage page = pages.get(index);
        final File local = getLocalFile(page);
        // A file from a downloaded edition is used before any network fetch.
        if (local != null && local.exists()) {
            showPdf(index, local, group, listener);
            return;
        }
        String url = page.getUrl();
        // A url that is not http and had no local file cannot be fetched, so the page fails with
        // NOT_FOUND.
        if (url == null || !url.startsWith("http") || ReaderManagerInstance.getInstance() == null) {
            listener.failed(new ContentException(ContentException.Reason.NOT_FOUND, TAG));
            return;
        }
        ReaderManagerInstance.getInstance().getImageManager().downloadImage(getContext(), url, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                try {
                    // PdfRenderer needs a file descriptor, not bytes, so the download is written
                    // to a file named after the page id in the edition's temp folder. Write errors
                    // are reported as EXCEPTION.
                    File target = new File(ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(page.getEditionGuid()) + page.getPageId() + ".pdf");
                    Files.write(target.toPath(), content.getBytes());
                    showPdf(index, target, group, listener);
                } catch (Exception e) {
                    listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                }
            }

            @Override
            public void failed(ContentException ex) {
                listener.failed(ex);
            }
        });
    }

    protected void showPdf(int index, File file, PageGroup group, IContentManager.IContentListener<PageGroup> listener) {
        try {
            // An index with no view is skipped but still moves on, so the chain always reaches the
            // end of the group.
            if (index < mPdfViews.size()) mPdfViews.get(index).openFile(file);
            // The next page starts only after this one has rendered, so pages load one at a time,
            // in order.
            loadPage(group, index + 1, listener);
        } catch (Exception e) {
            listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /** The page's PDF inside the downloaded edition folder, when the edition was downloaded. */
    protected File getLocalFile(BaseReaderPage page) {
        if (ReaderManagerInstance.getInstance() == null || page.getEditionGuid() == null) return null;
        File dir = new File(ReaderManagerInstance.getInstance().getPathManager().getPersistentDirFor(page.getEditionGuid()));
        String url = page.getUrl();
        // A url that is not http is taken as a path relative to the edition folder. An http url,
        // or none, falls back to <pageId>.pdf, the same name the download uses.
        if (url != null && !url.startsWith("http")) return new File(dir, url);
        return new File(dir, page.getPageId() + ".pdf");
    }
}
