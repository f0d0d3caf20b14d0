/*
 * A DrawerLayout whose panel is the first direct child that is a PSMenuView. setup stores the menu
 * config and helper, finds that panel, then calls setupListViews. Subclasses fill in init,
 * setupListViews and setupListView. The no-argument open, close, toggle and isDrawerOpen calls all
 * use defaultGravity.
 */
package com.sollario.reader_sdk.component.menu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollario.reader_sdk.component.object.config.IConfigMenu;

/** The side menu of the reader: a drawer whose panel (a PSMenuView) is built from an IConfigMenu. */
public class PSMenuDrawer extends DrawerLayout {
    protected IConfigMenu mConfig;
    protected PSMenuHelper mMenuHelper;
    protected PSMenuView mMenuView;
    /**
     * Edge used by the no-argument drawer calls; START follows the layout direction, so it is the
     * right edge in right-to-left layouts.
     */
    protected int defaultGravity = Gravity.START;

    public PSMenuDrawer(Context context) {
        this(context, null);
    }

    public PSMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected void init(Context context) {
    }

    public int getDefaultGravity() { return defaultGravity; }
    public void setDefaultGravity(int gravity) { defaultGravity = gravity; }
    public IConfigMenu getConfig() { return mConfig; }
    public PSMenuHelper getMenuHelper() { return mMenuHelper; }

    /**
     * Order matters: mMenuView must be found before setupListViews, which subclasses use to
     * prepare the lists inside it.
     */
    public void setup(IConfigMenu config, PSMenuHelper helper) {
        mConfig = config;
        mMenuHelper = helper;
        setupMenuView(getContext());
        setupListViews();
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity; returns null if the chain ends
     * without one.
     */
    protected Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Only direct children are searched, so a PSMenuView nested deeper is not found and the result
     * is null.
     */
    protected PSMenuView getMenuView(Context context) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PSMenuView) return (PSMenuView) getChildAt(i);
        }
        return null;
    }

    protected void setupMenuView(Context context) {
        mMenuView = getMenuView(context);
    }

    protected void setupListViews() {
    }

    /** Tags a list inside the menu with its id, so item states can be looked up by list. */
    protected void setupListView(ViewGroup menuView, String id, View listView) {
        if (listView != null) listView.setTag(id);
    }

    public void openDrawer() {
        openDrawer(defaultGravity);
    }

    public void closeDrawer() {
        closeDrawer(defaultGravity);
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(defaultGravity);
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) closeDrawer(); else openDrawer();
    }

    public void onDestroy() {
        mMenuHelper = null;
    }
}
