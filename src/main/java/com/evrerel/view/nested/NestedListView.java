/*
 * A RecyclerView list with a linear layout by default reports single taps on rows to an
 * OnItemClickListener through an item touch listener that never takes the touch from the rows. It
 * also holds a SelectionCallback that rows reach by walking up their parents; the
 * textSelectionEnabled attribute or setter decides whether that callback is handed out.
 * isSelectionActive searches the whole child tree for a SelectableView that holds selected text.
 */
package com.evrerel.view.nested;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.view.R;
import com.evrerel.view.selection.SelectableView;
import com.evrerel.view.selection.SelectionCallback;

/**
 * A vertical list (RecyclerView) with item clicks and a callback for text selections made in
 * its rows.
 */
public class NestedListView extends RecyclerView {

    private OnItemClickListener itemClickListener;
    private SelectionCallback selectionCallback;
    private boolean textSelectionEnabled = true;

    public NestedListView(Context context) {
        this(context, null);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRecyclerView, defStyle, 0);
        // True when the attribute is absent.
        textSelectionEnabled = a.getBoolean(R.styleable.SelectableRecyclerView_textSelectionEnabled, true);
        a.recycle();
        // Keeps a layout manager already set through the layoutManager XML attribute, which the
        // RecyclerView constructor reads.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report true on the up event of a single tap,
                // which is the only case that counts as a click below.
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (itemClickListener != null && tapDetector.onTouchEvent(e)) {
                    View child = findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        int position = getChildAdapterPosition(child);
                        // Rows that are being removed or not yet bound have no adapter position
                        // and are skipped.
                        if (position != NO_POSITION) {
                            itemClickListener.onItemClick(NestedListView.this, child, position);
                        }
                    }
                }
                // Never intercepts, so rows keep receiving the touch while the click is reported
                // alongside.
                return false;
            }
        });
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Null while text selection is disabled for this list.
     */
    public SelectionCallback getSelectionCallback() {
        // Rows calling this while selection is off get null and select nothing.
        return textSelectionEnabled ? selectionCallback : null;
    }

    public void setSelectionEnabled(boolean enabled) {
        textSelectionEnabled = enabled;
    }

    /**
     * True while some row holds a text selection.
     */
    public boolean isSelectionActive() {
        return hasSelection(this);
    }

    private static boolean hasSelection(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Searched depth first through nested groups; the first non-empty selection ends the
            // search.
            if (child instanceof SelectableView && ((SelectableView) child).getSelectedText().length() > 0) {
                return true;
            }
            if (child instanceof ViewGroup && hasSelection((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // For other layout managers, this is the adapter position of the first attached child, or
        // NO_POSITION when the list has no children.
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }
}
