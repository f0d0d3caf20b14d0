/*
 * A dialog view that offers to download the edition named by editionGuid and animates in and out.
 * shouldShow decides whether to offer it from a user preference, the edition manager's in-progress
 * state and the downloaded flag of the edition held in PSDataHolder. Yes hides the dialog and asks
 * the edition manager to fetch the edition, reporting only failures. No hides it and stores false
 * under the preference key, so shouldShow returns false after that. Subclasses can override the
 * protected hooks to change the key, the title style, the animations and whether Yes downloads.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.content.IContentManager;

/** Asks, while an edition is read online, whether to download it; "no" is remembered. */
public class DownloadEditionDialog extends BasicComponentView {
    protected View mDialogBox;
    protected TextView tvTitle;
    protected TextView tvYes;
    protected TextView tvNo;
    protected IStylingManager mStylingManager;
    protected String editionGuid;

    public DownloadEditionDialog(Context context) {
        super(context);
    }

    public DownloadEditionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_download_edition_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        // The styling manager is taken only when the reader manager exists; otherwise it stays
        // null.
        if (ReaderManagerInstance.getInstance() != null) mStylingManager = ReaderManagerInstance.getInstance().getStylingManager();
        // Without an inflated root, no child views or click listeners are set up. The return also
        // comes before setVisibility(GONE), so the view keeps its default visibility.
        if (rootView == null) return;
        mDialogBox = rootView.findViewById(R.id.ps_downloadDialog_box);
        tvTitle = rootView.findViewById(R.id.ps_downloadDialog_title);
        tvYes = rootView.findViewById(R.id.ps_downloadDialog_yes);
        tvNo = rootView.findViewById(R.id.ps_downloadDialog_no);
        // Keeps the title's current typeface family and changes only its style.
        if (tvTitle != null) tvTitle.setTypeface(tvTitle.getTypeface(), getTitleTypefaceStyle());
        if (tvYes != null) tvYes.setOnClickListener(v -> clickedYes());
        if (tvNo != null) tvNo.setOnClickListener(v -> clickedNo());
        setVisibility(GONE);
    }

    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }

    protected String getUserPrefShowPrompt() {
        return "showDownloadPrompt";
    }

    protected int getTitleTypefaceStyle() {
        return Typeface.NORMAL;
    }

    protected boolean shouldAutoDownload() {
        return true;
    }

    protected int getShowAnimation() {
        return android.R.anim.fade_in;
    }

    protected int getHideAnimation() {
        return android.R.anim.fade_out;
    }

    protected View getAnimationTarget() {
        // Animations run on the dialog box when the layout has one, and on the whole view
        // otherwise.
        return mDialogBox != null ? mDialogBox : this;
    }

    /** Asked for editions not yet downloaded, unless the reader said no before. */
    public boolean shouldShow(String editionGuid) {
        // A missing guid, or a stored false under the prompt key, means no prompt. The preference
        // defaults to true, so a reader who never answered is asked.
        if (editionGuid == null || !ReaderPreferences.getUserPrefs().getBoolean(getUserPrefShowPrompt(), true)) return false;
        if (ReaderManagerInstance.getInstance() == null) return false;
        PSEditionManager editionManager = ReaderManagerInstance.getInstance().getEditionManager();
        // Offered only when no download of this guid is running and the held edition is not a
        // downloaded ReaderEdition. A guid with no held data, or with data of another type, counts
        // as not downloaded.
        return !editionManager.isInProgress(editionGuid) && !(getEdition(editionGuid) instanceof ReaderEdition && ((ReaderEdition) getEdition(editionGuid)).isDownloaded());
    }

    protected Object getEdition(String editionGuid) {
        // Looks the guid up in the shared data holder. The result may be of any type or null, so
        // callers check it with instanceof.
        return com.sollario.reader_sdk.component.content.PSDataHolder.getInstance().getData(editionGuid);
    }

    @Override
    public void showView() {
        super.showView();
        getAnimationTarget().startAnimation(AnimationUtils.loadAnimation(getContext(), getShowAnimation()));
    }

    @Override
    public void hideView() {
        // The base hide waits for onAnimationEnd, so the fade-out plays while the view is still
        // shown.
        Animation animation = AnimationUtils.loadAnimation(getContext(), getHideAnimation());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Calls the base class hideView, not this override, which would start the
                // animation again.
                DownloadEditionDialog.super.hideView();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        getAnimationTarget().startAnimation(animation);
    }

    protected void clickedYes() {
        hideView();
        Object edition = getEdition(editionGuid);
        // Downloads only when the subclass allows it, the guid resolves to a ReaderEdition and a
        // reader manager exists. Otherwise Yes just closes the dialog.
        if (shouldAutoDownload() && edition instanceof ReaderEdition && ReaderManagerInstance.getInstance() != null) {
            // Progress and delivery are ignored here; only a failure is passed to the error
            // reporter.
            ReaderManagerInstance.getInstance().getEditionManager().get((ReaderEdition) edition, new IContentManager.IContentProgressListener<IContent>() {
                @Override
                public void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state) {
                }

                @Override
                public void deliverContent(IContent content) {
                }

                @Override
                public void failed(ContentException ex) {
                    com.sollario.reader_sdk.ReaderManager.reportError(ex);
                }
            });
        }
    }

    protected void clickedNo() {
        hideView();
        // Stores the answer under the same key shouldShow reads, so the prompt is not offered
        // again.
        ReaderPreferences.addUserPref(getUserPrefShowPrompt(), false);
    }
}
