/*
 * Builds a header or footer bar from a navigation bar config. setup clears the three group
 * containers, applies the background color and passes the left, middle and right lists through
 * setupItems, which makes one PSNavigationBarItemView per item with setupNaviItem. setupNaviItem
 * picks the view by the item's type string, binds it, sets its layout params and sets a click
 * listener that sends the state's action to the action manager. Later, updateLeftStates,
 * updateMiddleStates and updateRightStates move items, addressed by child index within one group,
 * to new states and rebuild only the items whose bound state object changed.
 */
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.List;

/** A header or footer bar built from an IConfigNavigationBar: left, middle and right groups of items. */
public class PSNavigationBarView extends FrameLayout implements IActionListener {
    protected ViewGroup mRootView;
    protected ViewGroup mLeftContainer;
    protected ViewGroup mMiddleContainer;
    protected ViewGroup mRightContainer;
    protected ViewGroup mItemsContainer;
    protected View mKeyline;
    protected ProgressBar mProgressBar;
    protected IConfigNavigationBar mNavBarConfig;
    /**
     * Set to the total item count by setup and decremented once per view that setupItems places. A
     * null item, or a type that yields no view, leaves it above zero. removeAllItems resets it to
     * 0.
     */
    protected int mWaitingCount;
    /**
     * Set true only after setup finishes without throwing; a failed setup leaves the previous
     * value.
     */
    protected boolean mLoaded;
    /**
     * Generated once and shared by every bar, so a rebuild can find the ImageView it added to an
     * item's content on an earlier pass instead of adding a second one.
     */
    private static final int ITEM_IMAGE_ID = View.generateViewId();

    public PSNavigationBarView(Context context) {
        this(context, null);
    }

    public PSNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayout(), this, false);
        addView(view);
        mRootView = view instanceof ViewGroup ? (ViewGroup) view : this;
        // findViewById returns null when the layout lacks an id. removeAllItems, setupItems and
        // updateStates check their container for null and do nothing for a missing group.
        mItemsContainer = mRootView.findViewById(R.id.psnavigation_items);
        mLeftContainer = mRootView.findViewById(R.id.psnavigation_left);
        mMiddleContainer = mRootView.findViewById(R.id.psnavigation_middle);
        mRightContainer = mRootView.findViewById(R.id.psnavigation_right);
        mKeyline = mRootView.findViewById(R.id.psnavigation_keyline);
    }

    public int getLayout() {
        return R.layout.psnavigation_bar;
    }

    public ViewGroup getItemsContainer() { return mItemsContainer; }
    public View getKeyline() { return mKeyline; }
    public ProgressBar getProgressBar() { return mProgressBar; }
    public IConfigNavigationBar getNavBarConfig() { return mNavBarConfig; }
    public boolean isLoaded() { return mLoaded; }
    public void setLoaded(boolean loaded) { mLoaded = loaded; }

    public void setup(IConfigNavigationBar config, LoadingCallback callback) {
        try {
            mNavBarConfig = config;
            // Clearing first makes a second setup replace the items instead of appending to them.
            removeAllItems();
            PSConfigNavigationBarItems items = config != null ? config.getItems() : null;
            // The background is set only when the color is non-null, so a config without one keeps
            // whatever background the bar already has.
            if (config != null && config.getSettings() != null && config.getSettings().backgroundColor != null) {
                setBackgroundColor(config.getSettings().backgroundColor);
            }
            if (items != null) {
                // For example, with 2 left, 1 middle and 3 right items the count starts at 6 and
                // reaches 0 once all six views are placed.
                mWaitingCount = items.getItemCount();
                setupItems(mLeftContainer, null, items.left);
                setupItems(mMiddleContainer, null, items.middle);
                setupItems(mRightContainer, null, items.right);
            }
            mLoaded = true;
            if (callback != null) {
                callback.loaded(true);
                callback.onComplete();
            }
        } catch (Throwable t) {
            // Any Throwable from building items is wrapped, reported and passed to
            // callback.failed. In that case loaded and onComplete are not called, and items built
            // before the failure stay in their containers.
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), t);
            ReaderManager.reportError(ex);
            if (callback != null) callback.failed(ex);
        }
    }

    public void removeAllItems() {
        if (mLeftContainer != null) mLeftContainer.removeAllViews();
        if (mMiddleContainer != null) mMiddleContainer.removeAllViews();
        if (mRightContainer != null) mRightContainer.removeAllViews();
        mWaitingCount = 0;
    }

    public void hideToolbar(boolean hide) {
        // GONE removes the bar from layout, so the content beside it can take its space.
        setVisibility(hide ? GONE : VISIBLE);
    }

    public void updateHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // No-op until the view has layout params, that is, until it has been added to a parent. An
        // equal height skips setLayoutParams and so avoids a needless relayout.
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * The SparseArray keys are child positions within that one group, not positions across the
     * whole bar.
     */
    public void updateLeftStates(SparseArray<PSConfigItemState.ITEM_STATE> states) { updateStates(mLeftContainer, states); }
    public void updateMiddleStates(SparseArray<PSConfigItemState.ITEM_STATE> states) { updateStates(mMiddleContainer, states); }
    public void updateRightStates(SparseArray<PSConfigItemState.ITEM_STATE> states) { updateStates(mRightContainer, states); }

    /** Moves the items at the given positions to the given states and redraws them. */
    protected void updateStates(ViewGroup container, SparseArray<PSConfigItemState.ITEM_STATE> states) {
        if (container == null || states == null) return;
        for (int i = 0; i < states.size(); i++) {
            int index = states.keyAt(i);
            // Keys outside the group's children are skipped silently. A key pointing at a child
            // that is not an item view, or at a view with no bound item, changes nothing.
            if (index < 0 || index >= container.getChildCount()) continue;
            View child = container.getChildAt(index);
            if (child instanceof PSNavigationBarItemView) {
                PSNavigationBarItemView itemView = (PSNavigationBarItemView) child;
                IConfigItem item = itemView.getItem();
                if (item == null) continue;
                item.setCurrentState(states.valueAt(i));
                PSConfigItemState state = item.getCurrentConfigItemState();
                // The check compares object references, not contents. A new state reached through
                // setCurrentState that returns the same state object as before rebuilds only if
                // checkUnhandledDisplayChange returns true, which it never does in this class.
                if (itemView.getState() != state || checkUnhandledDisplayChange(item, state)) {
                    // Passing the existing view rebuilds it in place, so it keeps its position in
                    // the container.
                    setupNaviItem(item, state, states, itemView);
                }
            }
        }
    }

    protected void setupItems(ViewGroup container, SparseArray<PSConfigItemState.ITEM_STATE> states, List<? extends IConfigItem> items) {
        if (container == null || items == null) return;
        for (int i = 0; i < items.size(); i++) {
            IConfigItem item = items.get(i);
            if (item == null) continue;
            // Here, states are keyed by position in the list. setup passes null, so the first
            // build uses each item's current state unchanged.
            if (states != null && states.get(i) != null) item.setCurrentState(states.get(i));
            PSNavigationBarItemView view = setupNaviItem(item, item.getCurrentConfigItemState(), states, null);
            if (view != null) {
                // A new view has no parent and is added. The check keeps a view that an override
                // returns already attached from being added twice, which would throw.
                if (view.getParent() == null) container.addView(view);
                mWaitingCount--;
            }
        }
    }

    protected PSNavigationBarItemView setupNaviItem(IConfigItem item, PSConfigItemState state, SparseArray<PSConfigItemState.ITEM_STATE> states, PSNavigationBarItemView existingItem) {
        PSNavigationBarItemView view;
        String type = item.getType();
        if ("text".equals(type)) {
            // An existing text view is reused as it is; only bind, the layout params and the click
            // listener are refreshed. Image types go through setupImageNaviItem, which can also
            // reload the image.
            view = existingItem != null ? existingItem : setupTextNaviItem(item, state);
        } else if ("image".equals(type) || "icon".equals(type) || "button".equals(type)) {
            view = setupImageNaviItem(item, state, existingItem);
        } else {
            // Any other type, including a null type, goes to handleUnexpectedType. That method
            // returns null here, so such items are left out of the bar.
            view = handleUnexpectedType(item, state, states, existingItem);
        }
        if (view == null) return null;
        view.bind(item, state);
        setupNaviItemLayoutParams(view, item, state);
        setupNaviItemContentViewLayoutParams(view, item, state);
        // The listener captures the state it was built with. A state change reaches clicks only
        // when updateStates rebuilds the item, which replaces the listener.
        final PSConfigItemState clickState = state;
        view.setOnClickListener(v -> onItemClicked(clickState));
        return view;
    }

    protected void onItemClicked(PSConfigItemState state) {
        // Taps on a state with no action, or on a disabled state, do nothing.
        if (state == null || state.getAction() == null || !state.getEnabled()) return;
        Action action = new Action(state.getAction());
        // The action is sent only when it has a name and a ReaderManagerInstance exists. Otherwise
        // the tap is dropped without any error.
        if (action.getName() != null && ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    /**
     * Extension point for type strings this class does not handle. Returning null leaves the item
     * out, and setupItems does not count it as placed.
     */
    protected PSNavigationBarItemView handleUnexpectedType(IConfigItem item, PSConfigItemState state, SparseArray<PSConfigItemState.ITEM_STATE> states, PSNavigationBarItemView existingItem) {
        return null;
    }

    /**
     * Extension point that forces a rebuild even when the state object is unchanged. Returning
     * false here means a rebuild happens only when the state reference changes.
     */
    protected boolean checkUnhandledDisplayChange(IConfigItem item, PSConfigItemState state) {
        return false;
    }

    /**
     * Every image, icon and button item gets the same default view; subclasses can return a
     * different view per item.
     */
    protected PSNavigationBarItemView getImageViewForType(IConfigItem item) {
        return new PSNavigationBarItemView(getContext());
    }

    protected PSNavigationBarItemView setupImageNaviItem(IConfigItem item, PSConfigItemState state, PSNavigationBarItemView existingItem) {
        PSNavigationBarItemView view = existingItem != null ? existingItem : getImageViewForType(item);
        View content = view.getContentView();
        // The content itself is used when it is an ImageView. Otherwise an ImageView with
        // ITEM_IMAGE_ID is looked up inside it and created on the first pass. A content view that
        // is neither gets no image.
        ImageView imageView = content instanceof ImageView ? (ImageView) content : null;
        if (imageView == null && content instanceof ViewGroup) {
            imageView = content.findViewById(ITEM_IMAGE_ID);
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setId(ITEM_IMAGE_ID);
                ((ViewGroup) content).addView(imageView);
            }
        }
        // The image is loaded only when the state has a URL and a ReaderManagerInstance exists. A
        // state without a URL leaves whatever image the view already shows.
        if (imageView != null && state != null && state.getUrl() != null && ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getImageManager().loadImage(imageView, state.getUrl());
        }
        return view;
    }

    protected PSNavigationBarItemView setupTextNaviItem(IConfigItem item, PSConfigItemState state) {
        // Returns a new text item view without reading the item or its state. The text comes from
        // anything the view does in bind.
        return new PSNavigationBarItemTextView(getContext());
    }

    protected void setupNaviItemLayoutParams(PSNavigationBarItemView itemView, IConfigItem item, PSConfigItemState state) {
        // Each item takes its content's width and its group's full height. New params are set on
        // every build, so margins set on a reused view are lost.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(params);
    }

    protected void setupNaviItemContentViewLayoutParams(PSNavigationBarItemView itemView, IConfigItem item, PSConfigItemState state) {
        View content = itemView.getContentView();
        // Stretches the content to the item's full height. It is skipped when the content is the
        // item itself, or when the content has no layout params yet.
        if (content != null && content != itemView && content.getLayoutParams() != null) {
            content.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            content.setLayoutParams(content.getLayoutParams());
        }
    }

    @Override
    public boolean handleAction(Action action) {
        // Consumes no action, so any action passed here is left for other listeners.
        return false;
    }
}
