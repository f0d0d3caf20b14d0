package com.sollario.reader_sdk.fragment.page.popup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.fragment.page.PageFragment;

/** A page whose content is shown by a child PopupWebViewFragment placed in mWebViewContainer. */
public class PopupPageFragment extends PageFragment {
    public static final String TAG = PopupPageFragment.class.getSimpleName();

    public interface ArticleInteractionListener {
        void share();
        void print();
        void textToSpeech();
    }

    protected PopupWebViewFragment mWebViewFragment;
    protected ViewGroup mWebViewContainer;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_popup_page;
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root != null) mWebViewContainer = root.findViewById(R.id.webViewContainer);
    }

    /**
     * Adds the page script's text size callback: setTextSize(scale) resizes the page text in place
     * (1 is the template's own size), so a new size needs no reload.
     */
    public String injectTextSizeCallbacks(String html) {
        if (html == null) return null;
        String script = "<script>function setTextSize(scale){document.body.style.fontSize=(scale*100)+'%';}</script>";
        int end = html.toLowerCase(java.util.Locale.ROOT).lastIndexOf("</head>");
        return end > -1 ? html.substring(0, end) + script + html.substring(end) : script + html;
    }

    protected PopupWebViewFragment getWebViewFragment() {
        return new PopupWebViewFragment();
    }

    @Override
    protected void onPageContentLoaded(Object content) {
        super.onPageContentLoaded(content);
        if (content instanceof PageGroup && usable()) loadWebView((PageGroup) content);
    }

    /** Puts the web view fragment for the page's url into the container. */
    protected void loadWebView(PageGroup content) {
        if (mWebViewContainer == null || content == null || content.getPage() == null) return;
        if (mWebViewFragment == null) mWebViewFragment = getWebViewFragment();
        Bundle bundle = mWebViewFragment.getArguments() != null ? mWebViewFragment.getArguments() : new Bundle();
        bundle.putString("arg_url", content.getPage().getUrl());
        bundle.putString("arg_edition_id", mEditionGuid);
        bundle.putString("arg_contentType", content.getPage().getContentType());
        if (!mWebViewFragment.isAdded()) {
            mWebViewFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().replace(mWebViewContainer.getId(), mWebViewFragment).commitAllowingStateLoss();
        } else {
            mWebViewFragment.setupArguments(bundle);
            mWebViewFragment.loadContent();
        }
    }
}
