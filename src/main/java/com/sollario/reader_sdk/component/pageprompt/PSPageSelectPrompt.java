/*
 * Shows a prompt that lets the user pick the left page, the right page or both pages of a
 * PageGroup, and forwards the tap to a PageSelectedListener. initView finds and styles the child
 * views and wires the three container clicks. setPageGroup sets the starting bookmark icons from
 * each page's isBookmarked flag. init registers shouldHandleAction with the action manager, so
 * BOOKMARK_ADDED and BOOKMARK_REMOVED actions update isLeftAdded and isRightAdded for matching
 * page GUIDs and redraw the icons. Icon and text changes are posted to the target view and
 * re-check that the view and context still exist. onPause and onResume toggle the observer;
 * onDestroy unregisters it and drops every view reference.
 */
package com.sollario.reader_sdk.component.pageprompt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.listener.PageSelectedListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.widget.BasicComponentView;

import java.util.HashMap;

public class PSPageSelectPrompt extends BasicComponentView {
    private static final String TAG = "PSPageSelectPrompt";
    // ROOT views
    protected ImageView leftIcon;
    /**
     * Child views are looked up in initView and all set to null in onDestroy, which is why the
     * posted updates check them again before use.
     */
    protected ImageView rightIcon;
    protected ImageView bothIcon;
    protected TextView leftText;
    protected TextView rightText;
    protected TextView bothText;
    protected View leftDivider;
    protected View rightDivider;
    protected TextView titleView;
    protected TextView descriptionView;
    protected View leftContainer;
    protected View rightContainer;
    protected View bothContainer;

    // Resources
    protected IActionListener mActionListener;
    /**
     * mActionListener is kept as a field so the same listener instance can later be disabled,
     * enabled and removed from the action manager.
     */
    protected PageSelectedListener mPageSelectedListener;
    /**
     * updateIconState picks icon sources in priority order: a non-empty URL string first, then the
     * drawable pair when both are set, then the resource ids.
     */
    protected Drawable mSelectedIconDrawable;
    protected Drawable mDefaultIconDrawable;
    protected int mDefaultIconResource;
    protected int mSelectedIconResource;
    protected String mIconSelected;
    protected String mIconDefault;

    protected PageGroup mPageGroup;
    /**
     * These flags hold the bookmark state of the current left and right page; the both icon shows
     * as selected only when both flags are true.
     */
    protected boolean isLeftAdded = false;
    protected boolean isRightAdded = false;

    public PSPageSelectPrompt(Context context) {
        super(context);
    }

    public PSPageSelectPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSPageSelectPrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PSPageSelectPrompt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * mActionListener is assigned before addObserver so that onPause, onResume and onDestroy act
     * on the very instance that was registered.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        try
        {
            mActionListener = this::shouldHandleAction;
            ReaderManagerInstance.getInstance().getActionManager().addObserver(mActionListener);
        } catch (Throwable e)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Only the two bookmark actions are acted on; the method returns false for every action,
     * including the ones it handles.
     */
    protected boolean shouldHandleAction(Action action){
        try
        {
            switch (action.getName()){
                case BOOKMARK_ADDED:
                case BOOKMARK_REMOVED:
                    updateIconStates(action);
                    break;
            }
        } catch (Throwable e)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
        return false;
    }

    /**
     * The action's PAGE_GUID is compared case-insensitively with each page id, and only a matching
     * page has its flag and icon changed. A GUID matching neither page leaves both flags as they
     * were, but the both icon is still recomputed from them.
     */
    protected void updateIconStates(Action action) {
        try
        {
            if(mPageGroup != null) {
                HashMap<Action.ActionParam, Object> params = action.getParams();
                if (params != null && params.size() > 0) {
                    // BOOKMARK_ADDED means selected; the only other name that reaches here,
                    // BOOKMARK_REMOVED, means not selected.
                    boolean isSelected = action.getName().equals(Action.ActionName.BOOKMARK_ADDED);
                    Object object = action.getParam(Action.ActionParam.PAGE_GUID);
                    if (object instanceof String) {
                        String pageGUID = (String) object;
                        if(!TextUtils.isEmpty(pageGUID)) {
                            /**
                             * Update the icons based on the guids for left and right pages
                             * A bookmark page update may invalidate the flag for individual pages or both pages
                             */
                            BaseReaderPage leftPage = mPageGroup.getLeft();
                            if (leftPage != null && pageGUID.equalsIgnoreCase(leftPage.getPageId())) {
                                isLeftAdded = isSelected;
                                updateIconState(leftIcon, isSelected);
                            }

                            BaseReaderPage rightPage = mPageGroup.getRight();
                            if (rightPage != null && pageGUID.equalsIgnoreCase(rightPage.getPageId())) {
                                isRightAdded = isSelected;
                                updateIconState(rightIcon, isSelected);
                            }
                            // Example: left bookmarked and right just removed gives true and
                            // false, so the both icon shows unselected. Both false also gives
                            // unselected.
                            if (isLeftAdded == isRightAdded) {
                                updateIconState(bothIcon, isLeftAdded);
                            } else {
                                updateIconState(bothIcon, false);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * The outer check avoids posting to a torn-down view; the posted Runnable repeats it because
     * the view or mContext may be gone by the time it runs on the UI thread.
     */
    protected void updateIconState(ImageView imageView, boolean isSelected) {
        if (imageView != null && imageView.getContext() != null && mContext != null) {
            imageView.post(() -> {
                try
                {
                    if (imageView != null &&
                            imageView.getContext() != null &&
                            mContext != null) {

                        String iconUrl = null;
                        if (isSelected) {
                            iconUrl = mIconSelected;
                        } else {
                            iconUrl = mIconDefault;
                        }
                        if (!TextUtils.isEmpty(iconUrl)) {

                            // The tag stores the last requested URL string. When the tag already
                            // holds that same String object, loadImage is skipped, so the image is
                            // not requested again.
                            if(imageView.getTag(R.id.tag_imageUrl) != iconUrl){
                                imageView.setTag(R.id.tag_imageUrl, iconUrl);

                                ReaderManagerInstance.getInstance().getImageManager()
                                        .loadImage(imageView, iconUrl);
                            }
                        } else {
                            // Clearing the tag here means a later switch back to a URL icon always
                            // triggers a fresh load.
                            imageView.setTag(R.id.tag_imageUrl, null);
                            // Drawables are used only when both are set. Otherwise the resource
                            // ids are applied, and an int field that was never set holds 0.
                            if (mDefaultIconDrawable != null && mSelectedIconDrawable != null) {
                                if (isSelected) {
                                    imageView.setImageDrawable(mSelectedIconDrawable);
                                } else {
                                    imageView.setImageDrawable(mDefaultIconDrawable);
                                }
                            } else {
                                if (isSelected) {
                                    imageView.setImageResource(mSelectedIconResource);
                                } else {
                                    imageView.setImageResource(mDefaultIconResource);
                                }
                            }
                        }
                        // The tint is applied on every branch, after the image source has been
                        // chosen.
                        ReaderManagerInstance.getInstance().getStylingManager().applyImageTint(imageView,
                                "reader_text_primary");
                    }
                } catch (Throwable e)
                {
                    ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    ce.setInternalException(e);
                    ReaderManager.reportError(ce);
                }
            });
        }
    }

    /**
     * mActionListener is nulled even if removeObserver throws, so later onPause and onResume calls
     * do nothing. Clearing the click listeners releases the lambdas that reference this view.
     */
    @Override
    public void onDestroy() {
        if(mActionListener != null) {
            try
            {
                ReaderManagerInstance.getInstance().getActionManager().removeObserver(mActionListener);
            } catch (Throwable e)
            {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(e);
                ReaderManager.reportError(ce);
            }
            mActionListener = null;
        }
        mPageGroup = null;
        mPageSelectedListener = null;
        if(leftContainer != null){
            leftContainer.setOnClickListener(null);
        }
        if(bothContainer != null){
        bothContainer.setOnClickListener(null);
        }
        if(rightContainer != null) {
            rightContainer.setOnClickListener(null);
        }

        leftIcon = null;
        bothIcon = null;
        rightIcon = null;
        leftText = null;
        bothText = null;
        rightText = null;
        titleView = null;
        descriptionView = null;
        leftContainer = null;
        bothContainer = null;
        rightContainer = null;
        leftDivider = null;
        rightDivider = null;

        mSelectedIconDrawable = null;
        mDefaultIconDrawable = null;

        super.onDestroy();
    }

    /**
     * Disables rather than removes the observer, so onResume can re-enable the same instance;
     * after onDestroy both methods do nothing because mActionListener is null.
     */
    public void onPause() {
        if(mActionListener != null) {
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(mActionListener);
        }
    }

    public void onResume() {
        if(mActionListener != null) {
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(mActionListener);
        }
    }

    /**
     * Dropping the page group makes updateIconStates ignore bookmark actions until setPageGroup is
     * called again.
     */
    @Override
    public void hideView() {
        super.hideView();
        mPageGroup = null;
        mPageSelectedListener = null;
    }

    /**
     * The three container click listeners are set directly, while the title, text and divider
     * views are styled only when found. A Throwable stops the remaining lookups, and it is
     * reported.
     */
    @Override
    protected void initView() {
        super.initView();
        try
        {
            IStylingManager styleManager = ReaderManagerInstance.getInstance().getStylingManager();
            titleView = rootView.findViewById(R.id.ps_pageSelectPrompt_title);
            if(titleView != null) styleManager.applyTextColor(titleView, "reader_text_primary");

            descriptionView = rootView.findViewById(R.id.ps_pageSelectPrompt_description);
            if(descriptionView != null) styleManager.applyTextColor(descriptionView, "reader_text_primary");

            leftContainer = rootView.findViewById(R.id.ps_pageSelectPrompt_leftContainer);
            leftContainer.setOnClickListener(view -> selectLeftPage());
            leftIcon = rootView.findViewById(R.id.ps_pageSelectPrompt_leftPageIcon);
            leftText = rootView.findViewById(R.id.ps_pageSelectPrompt_leftPageText);
            if(leftText != null) styleManager.applyTextColor(leftText, "reader_text_primary");

            bothContainer = rootView.findViewById(R.id.ps_pageSelectPrompt_bothContainer);
            bothContainer.setOnClickListener(view -> selectBothPages());
            bothIcon = rootView.findViewById(R.id.ps_pageSelectPrompt_bothPageIcon);
            bothText = rootView.findViewById(R.id.ps_pageSelectPrompt_bothPageText);
            if(bothText != null) styleManager.applyTextColor(bothText, "reader_text_primary");

            rightContainer = rootView.findViewById(R.id.ps_pageSelectPrompt_rightContainer);
            rightContainer.setOnClickListener(view -> selectRightPage());
            rightIcon = rootView.findViewById(R.id.ps_pageSelectPrompt_rightPageIcon);
            rightText = rootView.findViewById(R.id.ps_pageSelectPrompt_rightPageText);
            if(rightText != null) styleManager.applyTextColor(rightText, "reader_text_primary");

            leftDivider = rootView.findViewById(R.id.ps_pageSelectPrompt_leftDivider);
            if(leftDivider != null) styleManager.applyBackgroundColor(leftDivider, "reader_text_primary");

            rightDivider = rootView.findViewById(R.id.ps_pageSelectPrompt_rightDivider);
            if(rightDivider != null) styleManager.applyBackgroundColor(rightDivider, "reader_text_primary");

        } catch (Throwable e)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }

    }

    /**
     * Each selection method forwards straight to mPageSelectedListener, which
     * setPageSelectedListener has to supply before the user can tap.
     */
    protected void selectRightPage() {
        mPageSelectedListener.rightPageSelected();
    }

    protected void selectBothPages() {
        mPageSelectedListener.bothPagesSelected();
    }

    protected void selectLeftPage() {
        mPageSelectedListener.leftPageSelected();
    }

    public void setPageSelectedListener(PageSelectedListener listener){
        mPageSelectedListener = listener;
    }

    /**
     * Both flags are reset first, so a missing page counts as not bookmarked. Example: a group
     * with only a bookmarked left page gives left selected and both unselected. The right icon is
     * not touched in that case and keeps its previous image.
     */
    public void setPageGroup(PageGroup pageGroup){
        mPageGroup = pageGroup;
        try
        {
            isLeftAdded = false;
            isRightAdded = false;
            if (mPageGroup.getLeft() != null) {
                isLeftAdded = mPageGroup.getLeft().isBookmarked();
                updateIconState(leftIcon, isLeftAdded);
            }

            if (mPageGroup.getRight() != null) {
                isRightAdded = mPageGroup.getRight().isBookmarked();
                updateIconState(rightIcon, isRightAdded);
            }

            if (isLeftAdded == isRightAdded) {
                updateIconState(bothIcon, isLeftAdded);
            } else {
                updateIconState(bothIcon, false);
            }
        } catch (Throwable e)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(e);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * The setters only store their values, so an icon already on screen changes only on the next
     * setPageGroup or bookmark action. A non-empty URL set here outranks drawables and resource
     * ids.
     */
    public void setIconSelected(String iconSelected) {
        mIconSelected = iconSelected;
    }

    public void setIconDefault(String iconDefault) {
        mIconDefault = iconDefault;
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_layout_pageselectprompt_view;
    }

    /**
     * The int overloads set resource ids, which are used only when no URL is set and the two
     * drawables are not both present.
     */
    public void setIconDefault(int iconResource) {
        mDefaultIconResource = iconResource;
    }

    public void setIconSelected(int iconResource) {
        mSelectedIconResource = iconResource;
    }

    public void setSelectedIconDrawable(Drawable selectedIconDrawable){
        mSelectedIconDrawable = selectedIconDrawable;
    }

    public void setDefaultIconDrawable(Drawable defaultIconDrawable){
        mDefaultIconDrawable = defaultIconDrawable;
    }

    /**
     * The text is applied on the UI thread via post, and the view and mContext are checked again
     * when the Runnable runs, because onDestroy may null them in between. Calls made before
     * initView has found the view are dropped silently.
     */
    public void setTitle(String title) {
        if (titleView != null && titleView.getContext() != null && mContext != null) {
            titleView.post(() -> {
                if (titleView != null && titleView.getContext() != null && mContext != null) {
                    titleView.setText(title);
                }
            });
        }
    }

    public void setDescription(String description) {
        if (descriptionView != null && descriptionView.getContext() != null && mContext != null) {
            descriptionView.post(() -> {
                if (descriptionView != null && descriptionView.getContext() != null && mContext != null) {
                    descriptionView.setText(description);
                }
            });
        }
    }

    /**
     * Follows the same posted pattern as setTitle. The page texts are plain labels and are not
     * tied to the bookmark flags or icons.
     */
    public void setLeftPageText(String leftPage) {
        if (leftText != null && leftText.getContext() != null && mContext != null) {
            leftText.post(() -> {
                if (leftText != null && leftText.getContext() != null && mContext != null) {
                    leftText.setText(leftPage);
                }
            });
        }
    }

    public void setRightPageText(String rightPage) {
        if (rightText != null && rightText.getContext() != null && mContext != null) {
            rightText.post(() -> {
                if (rightText != null && rightText.getContext() != null && mContext != null) {
                    rightText.setText(rightPage);
                }
            });
        }
    }

    /**
     * Same posted pattern as setTitle; the both label stays as set, whatever the combined bookmark
     * state of the two pages.
     */
    public void setBothPagesText(String bothPages) {
        if (bothText != null && bothText.getContext() != null && mContext != null) {
            bothText.post(() -> {
                if (bothText != null && bothText.getContext() != null && mContext != null) {
                    bothText.setText(bothPages);
                }
            });
        }
    }
}
