/*
 * CoordinatorLayout behavior that keeps the child docked directly above a NavigationPanelView and
 * moves it whenever the panel moves.
 */
package com.selrator.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.selrator.NavigationPanelView;

public class SectionsFooterBehavior extends CoordinatorLayout.Behavior {
    public SectionsFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof NavigationPanelView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof NavigationPanelView) {
            // Puts the child's bottom edge on the panel's top: a panel at y 1800 and a child 150
            // high give a child y of 1650. Returning true tells CoordinatorLayout that the child
            // moved.
            float translationY = dependency.getY() - (float) child.getHeight();
            child.setY(translationY);
            return true;
        }
        return false;
    }
}
