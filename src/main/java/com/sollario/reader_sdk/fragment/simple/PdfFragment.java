/*
 * Downloads the PDF named by the "url" argument, writes it to a temp file and opens it in a
 * PdfViewCtrl that fills the layout's page container. setupArguments reads the url and double-tap
 * flag, setupViews builds the view and applies that flag, and doPostOnCreateView starts the
 * download once the fragment is initialized. Both the success and failure paths hide the progress
 * bar, and failures are reported through ReaderManager.
 */
package com.sollario.reader_sdk.fragment.simple;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment;

import java.io.File;
import java.nio.file.Files;

/** A PDF document (arg "url") fetched and shown full screen. */
public class PdfFragment extends BaseFragment {
    /**
     * Without a url, doPostOnCreateView starts no download and the view stays empty.
     */
    protected String mUrl;
    /**
     * Read in setupViews, so a value from the arguments applies only if setupArguments has run
     * before it.
     */
    protected boolean mDoubleTapZoom = true;
    protected ViewGroup mContainer;
    protected ProgressBar mProgressBar;
    protected PSPdfPageFragment.PdfViewCtrl mPdfView;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_pdf;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        // Missing keys keep the current field values as their defaults.
        mUrl = args.getString("url", mUrl);
        mDoubleTapZoom = args.getBoolean("arg_doubletap", mDoubleTapZoom);
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        mContainer = root.findViewById(R.id.ps_pdf_pages);
        mProgressBar = root.findViewById(R.id.ps_page_progressBar);
        // The view is built in code and added to the container rather than inflated, so it is
        // created even when the container id is absent, but then never shown.
        mPdfView = new PSPdfPageFragment.PdfViewCtrl(root.getContext());
        mPdfView.setAllowDoubleTapZoom(mDoubleTapZoom);
        // Weight 1 with MATCH_PARENT lets the PDF take all the space the container gives.
        if (mContainer != null) mContainer.addView(mPdfView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    protected void doPostOnCreateView(boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        // A fragment that is not initialized, or has no url, never starts a download.
        if (!isInitialized || mUrl == null) return;
        ReaderManagerInstance.getInstance().getImageManager().downloadImage(getContext(), mUrl, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                try {
                    // The name is the url's hashCode in hex, e.g. hashCode 255 gives "ff.pdf", so
                    // the same url always reuses one file, overwritten each time; it is appended
                    // straight onto getTempDirFor's result with no separator added.
                    File file = new File(ReaderManagerInstance.getInstance().getPathManager().getTempDirFor("pdf") + Integer.toHexString(mUrl.hashCode()) + ".pdf");
                    Files.write(file.toPath(), content.getBytes());
                    if (mPdfView != null) mPdfView.openFile(file);
                } catch (Exception e) {
                    // Write or open errors are wrapped and passed to this listener's own failed,
                    // so they are reported the same way as download errors.
                    failed(new ContentException(ContentException.Reason.EXCEPTION, "PdfFragment", e));
                }
                // Runs after both success and the catch, so the bar is hidden even when failed has
                // already hidden it.
                if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void failed(ContentException ex) {
                if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
                ReaderManager.reportError(ex);
            }
        });
    }
}
