/*
 * Wraps one bar item in a FrameLayout: the constructor inflates getLayout() into it and keeps the
 * inflated root as the content view, and bind stores the item and its state and turns them into
 * visibility and enabled flags. init calls getLayout while the object is still being built, so a
 * subclass override runs before that subclass's own fields are set and must not read them.
 */
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

/** One item of a navigation bar: a view inflated from getLayout() whose content view shows the item. */
public class PSNavigationBarItemView extends FrameLayout {
    protected ViewGroup mRootView;
    protected IConfigItem mItem;
    protected PSConfigItemState mState;

    public PSNavigationBarItemView(Context context) {
        this(context, null);
    }

    public PSNavigationBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayout(), this, false);
        addView(view);
        // When the inflated root is not a ViewGroup, the item itself becomes the content view, so
        // anything the bar adds to the content is added beside the inflated view.
        mRootView = view instanceof ViewGroup ? (ViewGroup) view : this;
    }

    public int getLayout() {
        return R.layout.psnavigation_bar_item;
    }

    public View getContentView() {
        return mRootView;
    }

    public View getParentView() {
        return (View) getParent();
    }

    public IConfigItem getItem() { return mItem; }
    public PSConfigItemState getState() { return mState; }

    public void bind(IConfigItem item, PSConfigItemState state) {
        mItem = item;
        mState = state;
        // A null state leaves the item shown and enabled. Hidden uses GONE rather than INVISIBLE,
        // so a hidden item takes no space in its group.
        setVisibility(state != null && state.getHidden() ? GONE : VISIBLE);
        setEnabled(state == null || state.getEnabled());
    }
}
