/*
 * Shows one PageGroup, which comes from setContent or from PSDataHolder through an argument key;
 * once the views exist the fragment shows progress and loads it. Loading passes the encryption
 * gate in loadPageContent, then getPageContent, which a subclass can make asynchronous. Success
 * hides progress and, while resumed, notifies a PAGE_VIEWED action; failure reports the error and
 * shows a reusable error card whose refresh button restarts the load. The fragment also tracks the
 * current and previous orientation and clears its handler's pending work on destroy.
 */
package com.sollario.reader_sdk.fragment.page;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.sollario.downloads.components.BaseError;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.ReaderBars;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH;
import com.sollario.reader_sdk.fragment.BaseFragment;

/** One page (or double page) of the reader: loads its PageGroup's content and shows progress or an error card. */
public class PageFragment extends BaseFragment implements IActionListener {
    public static final String TAG = PageFragment.class.getSimpleName();

    /**
     * When set before onCreate it takes precedence over the data holder key.
     */
    public PageGroup mContent;
    protected String mEditionGuid;
    /**
     * Stays -1 until arg_position provides one.
     */
    protected int mPosition = -1;
    protected ProgressBar mProgressBar;
    protected ErrorCardVH mErrorCardVH;
    protected int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Both start equal in setupViews; each configuration change moves the current value here
     * before storing the new one.
     */
    protected int mPreviousOrientation = Configuration.ORIENTATION_UNDEFINED;
    protected boolean mContentLoaded;

    public PageGroup getContent() { return mContent; }
    public void setContent(PageGroup content) { mContent = content; }

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_page;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mEditionGuid = args.getString("arg_edition_id", mEditionGuid);
        mPosition = args.getInt("arg_position", mPosition);
        // The holder lookup only runs when no group was set already, and a value of another type
        // is ignored.
        if (mContent == null && args.containsKey("arg_page_group_key")) {
            Object group = PSDataHolder.getInstance().getData(args.getString("arg_page_group_key"));
            if (group instanceof PageGroup) mContent = (PageGroup) group;
        }
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root != null) mProgressBar = root.findViewById(R.id.ps_page_progressBar);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mPreviousOrientation = mCurrentOrientation;
    }

    @Override
    protected void doPostOnCreate(boolean isInitialized) {
        super.doPostOnCreate(isInitialized);
        // Registration happens only when the reader manager was initialized in onCreate.
        if (isInitialized) ReaderBars.observe(this, this);
    }

    @Override
    protected void doPostOnCreateView(boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        // Without a group nothing loads and no progress is shown.
        if (mContent != null) {
            showProgressBar();
            loadPageContent(mContent, new IContentManager.IContentListener<PageGroup>() {
                @Override
                public void deliverContent(PageGroup content) {
                    onPageContentLoaded(content);
                }

                @Override
                public void failed(ContentException ex) {
                    onPageLoadFailed(ex, true);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPreviousOrientation = mCurrentOrientation;
        mCurrentOrientation = newConfig.orientation;
    }

    @Override
    public void onDestroy() {
        // Clearing the main-thread handler drops delayed work that would otherwise run after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** A page whose content isn't encrypted loads as it is; an encrypted one only when decrypt() grants it. */
    protected void loadPageContent(PageGroup content, IContentManager.IContentListener<PageGroup> contentListener) {
        BaseReaderPage page = content != null ? content.getPage() : null;
        // Example: an unencrypted page, or a group without a page, loads at once; an encrypted
        // page loads only when decrypt returns true, and otherwise fails with ACCESS_DENIED tagged
        // with this class name.
        if (page == null || !page.isEncrypted() || decrypt()) {
            getPageContent(content, contentListener);
        } else {
            contentListener.failed(new ContentException(ContentException.Reason.ACCESS_DENIED, TAG));
        }
    }

    /** Fetches what the page shows; the group itself carries everything a plain page needs. */
    protected void getPageContent(PageGroup pageGroup, IContentManager.IContentListener<PageGroup> pageContentListener) {
        // The base delivers synchronously, so onPageContentLoaded runs inside onCreateView, where
        // isResumed is still false and no PAGE_VIEWED action is sent.
        if (pageContentListener != null) pageContentListener.deliverContent(pageGroup);
    }

    protected void onPageContentLoaded(Object content) {
        mContentLoaded = true;
        hideProgressBar();
        // mContentLoaded is set even when no action is sent because the fragment isn't resumed.
        if (ReaderManagerInstance.getInstance() != null && isResumed()) {
            ReaderManagerInstance.getInstance().getActionManager().notify(createPageViewedAction());
        }
    }

    protected void onPageLoadFailed(ContentException ex, boolean showError) {
        hideProgressBar();
        ReaderManager.reportError(ex);
        // Reported in every case; showError only decides whether the card appears.
        if (showError) showErrorCard(ex);
    }

    /** Pages whose content is encrypted open only when the security manager grants access. */
    protected boolean decrypt() {
        BaseReaderPage page = mContent != null ? mContent.getPage() : null;
        // Unencrypted pages and a missing reader manager both allow reading; otherwise the
        // security manager's Reader check decides, using the page's own edition and publication
        // ids.
        if (page == null || !page.isEncrypted() || ReaderManagerInstance.getInstance() == null) return true;
        return ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader", false, page.getEditionGuid(), page.getPublicationId());
    }

    protected String getPageTypeDef() {
        return "page";
    }

    protected Action createPageViewedAction() {
        Action action = new Action(Action.ActionName.PAGE_VIEWED, TAG);
        BaseReaderPage page = mContent != null ? mContent.getPage() : null;
        // The edition id is added even when null, page details only when the group has a page, and
        // CONTENT takes the subclass's page type.
        action.addParam(Action.ActionParam.EDITION_GUID, mEditionGuid);
        if (page != null) {
            action.addParam(Action.ActionParam.PAGE, page);
            action.addParam(Action.ActionParam.PAGE_GUID, page.getPageId());
            action.addParam(Action.ActionParam.PAGE_NUM, page.getPageNum());
        }
        action.addParam(Action.ActionParam.CONTENT, getPageTypeDef());
        return action;
    }

    public void showProgressBar() {
        ReaderBars.show(mProgressBar, true);
    }

    /** Shows the progress bar, fading it in when animate is set. */
    public void showProgressBar(boolean animate) {
        showProgressBar();
        if (animate && mProgressBar != null) {
            // Reset to transparent after showing so the fade starts from nothing.
            mProgressBar.setAlpha(0f);
            mProgressBar.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.config_mediumAnimTime)).start();
        }
    }

    public void hideProgressBar() {
        ReaderBars.show(mProgressBar, false);
    }

    protected ErrorCardVH createErrorCardVH(ViewGroup parent, View.OnClickListener onRefreshClicked, View.OnClickListener onDismissClicked) {
        return new ErrorCardVH(parent, onRefreshClicked, onDismissClicked);
    }

    protected void showErrorCard(ContentException ce) {
        // Skipped once the views are gone or the fragment is detached, since the card is added to
        // mRootView.
        if (!usable()) return;
        if (mErrorCardVH == null) {
            // Created once and reused; refresh hides the card and reruns the whole load as if the
            // reader manager were initialized.
            mErrorCardVH = createErrorCardVH(mRootView, v -> {
                hideErrorCard();
                doPostOnCreateView(true);
            }, v -> hideErrorCard());
            mRootView.addView(mErrorCardVH.itemView);
        }
        // Rebinding each time lets the message follow the latest failure's reason.
        mErrorCardVH.bind(ce);
        mErrorCardVH.itemView.setVisibility(View.VISIBLE);
    }

    protected void hideErrorCard() {
        if (mErrorCardVH != null) mErrorCardVH.itemView.setVisibility(View.GONE);
    }

    protected String translateException(BaseError error) {
        // A connection error gets its own text; everything else gets the generic message.
        if (error == ContentException.Reason.CONNECTION_ERROR) return getString(R.string.ps_error_card_connection);
        return getString(R.string.ps_error_card_message);
    }

    protected Drawable getErrorIcon(BaseError error) {
        // Gives the same system alert icon for any error, or null when detached from a context.
        return getContext() != null ? ContextCompat.getDrawable(getContext(), android.R.drawable.ic_dialog_alert) : null;
    }

    @Override
    public boolean handleAction(Action action) {
        return false;
    }
}
