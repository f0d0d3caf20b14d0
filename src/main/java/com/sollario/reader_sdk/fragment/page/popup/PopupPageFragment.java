/*
 * Shows a page in a child PopupWebViewFragment placed inside mWebViewContainer. For a template
 * page whose content is not loaded yet, getPageContent first fetches the template bytes from the
 * page's http url, preferring the cache, and stores them on the page before handing on to the base
 * loading. Other pages go straight to the base class. When loading finishes, onPageContentLoaded
 * calls loadWebView, which adds the child fragment the first time and afterwards reuses it with
 * new arguments.
 */
package com.sollario.reader_sdk.fragment.page.popup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.fragment.page.PageFragment;

/** A page whose content is shown by a child PopupWebViewFragment placed in mWebViewContainer. */
public class PopupPageFragment extends PageFragment {
    public static final String TAG = PopupPageFragment.class.getSimpleName();

    /**
     * Only declared here; PopupWebViewFragment keeps one through its setter.
     */
    public interface ArticleInteractionListener {
        void share();
        void print();
        void textToSpeech();
    }

    /**
     * Created once through getWebViewFragment and kept across loads, so later pages reuse the same
     * child.
     */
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
        // Sets the body's font size as a percentage, so scale 1.5 gives 150%, and text sized
        // relative to the body follows it.
        String script = "<script>function setTextSize(scale){document.body.style.fontSize=(scale*100)+'%';}</script>";
        int end = html.toLowerCase(java.util.Locale.ROOT).lastIndexOf("</head>");
        // The script goes just before the last </head>, found case-insensitively. When there is no
        // head, it goes in front of the whole html.
        return end > -1 ? html.substring(0, end) + script + html.substring(end) : script + html;
    }

    /**
     * Subclasses override this to supply their own child fragment.
     */
    protected PopupWebViewFragment getWebViewFragment() {
        return new PopupWebViewFragment();
    }

    /** A template page's content is its template file (the page's url): read from the cache or fetched, then kept on the page. */
    @Override
    protected void getPageContent(final PageGroup pageGroup, final IContentManager.IContentListener<PageGroup> pageContentListener) {
        final BaseReaderPage page = pageGroup != null ? pageGroup.getPage() : null;
        // Pages that are not templates, that already have content or no http url, and any call
        // without a reader manager all use the base loading unchanged.
        if (!(page instanceof TemplatePage) || ((TemplatePage) page).getPageContent() != null || page.getUrl() == null
                || !page.getUrl().startsWith("http") || ReaderManagerInstance.getInstance() == null) {
            super.getPageContent(pageGroup, pageContentListener);
            return;
        }
        ContentOptions options = new ContentOptions();
        // prefer_cache lets a cached copy of the template serve before a network fetch.
        options.cacheStrategy = "prefer_cache";
        ReaderManagerInstance.getInstance().getContentManager().getBytesFromUrl(page.getUrl(), options, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
                ((TemplatePage) page).setPageContent(content);
                // PopupPageFragment.super reaches the base class's version from inside the
                // anonymous listener. A plain getPageContent call here would re-enter this
                // override.
                PopupPageFragment.super.getPageContent(pageGroup, pageContentListener);
            }

            @Override
            public void failed(ContentException ex) {
                // The listener may be null on this path, so it is checked before it is told of the
                // failure.
                if (pageContentListener != null) pageContentListener.failed(ex);
            }
        });
    }

    @Override
    protected void onPageContentLoaded(Object content) {
        super.onPageContentLoaded(content);
        // Only a PageGroup result that passes usable() reaches the web view.
        if (content instanceof PageGroup && usable()) loadWebView((PageGroup) content);
    }

    /** Puts the web view fragment for the page's url into the container. */
    protected void loadWebView(PageGroup content) {
        if (mWebViewContainer == null || content == null || content.getPage() == null) return;
        if (mWebViewFragment == null) mWebViewFragment = getWebViewFragment();
        // The child's existing bundle is reused, so any other keys in it are kept.
        Bundle bundle = mWebViewFragment.getArguments() != null ? mWebViewFragment.getArguments() : new Bundle();
        bundle.putString("arg_url", content.getPage().getUrl());
        bundle.putString("arg_edition_id", mEditionGuid);
        bundle.putString("arg_contentType", content.getPage().getContentType());
        // On the first load the arguments are set before the transaction, so the child reads them
        // when it is created. After that the child is already attached, so its fields are updated
        // through setupArguments and loadContent reloads it.
        if (!mWebViewFragment.isAdded()) {
            mWebViewFragment.setArguments(bundle);
            // commitAllowingStateLoss lets this run even after the state has been saved; in that
            // case the transaction is not kept if the fragment is restored.
            getChildFragmentManager().beginTransaction().replace(mWebViewContainer.getId(), mWebViewFragment).commitAllowingStateLoss();
        } else {
            mWebViewFragment.setupArguments(bundle);
            mWebViewFragment.loadContent();
        }
    }
}
