/*
 * A long press selects the word at the point where that touch went down: word bounds come from a
 * BreakIterator, a background span marks the word, and the offsets are kept for getSelectedText.
 * The SelectionCallback is looked up each time by walking up to the enclosing NestedListView, and
 * without one nothing is selected. A selection stays until resetSelection runs or setKey brings a
 * different key.
 */
package com.evrerel.view.selection;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.evrerel.view.ITextView;
import com.evrerel.view.R;
import com.evrerel.view.nested.NestedListView;

import java.text.BreakIterator;

/**
 * Article text in which a long press selects the word under the finger. The selection is shown
 * highlighted and reported to the SelectionCallback of the enclosing NestedListView.
 */
public class SelectableTextView extends AppCompatTextView implements ITextView, SelectableView {

    /**
     * A single span instance, so removing it clears the old highlight before the new one is set.
     */
    private final BackgroundColorSpan highlight;
    private String key;
    /**
     * -1 in both fields means no selection.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    /**
     * The long-click listener gets no coordinates, so they are taken from the last ACTION_DOWN in
     * onTouchEvent.
     */
    private float lastTouchX;
    private float lastTouchY;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        highlight = new BackgroundColorSpan(ContextCompat.getColor(context, R.color.text_selection));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return selectWordAt(lastTouchX, lastTouchY);
            }
        });
    }

    /**
     * A new key means new text, so the old selection is dropped.
     */
    @Override
    public void setKey(String key) {
        // The first key, set while none was held, and a repeat of the same key keep the selection.
        if (this.key != null && !this.key.equals(key)) {
            resetSelection();
        }
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    private boolean selectWordAt(float x, float y) {
        CharSequence text = getText();
        if (text.length() == 0 || getLayout() == null) {
            return false;
        }
        int offset = getOffsetForPosition(x, y);
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text.toString());
        // Example: in "big rain", offset 5 is no boundary, so start is 4 and following(5) is 8,
        // selecting "rain". The min keeps the offset given to following inside the text when the
        // touch lands past the last character.
        int start = words.isBoundary(offset) ? offset : words.preceding(offset);
        int end = words.following(Math.min(offset, text.length() - 1));
        // Not consumed, so the default long-press handling still runs.
        if (start == BreakIterator.DONE || end == BreakIterator.DONE || start >= end) {
            return false;
        }
        SelectionCallback callback = findCallback();
        if (callback == null) {
            // No enclosing list, or selection turned off there, leaves the text unselected.
            return false;
        }
        setSelection(start, end);
        callback.startSelection(this);
        return true;
    }

    private void setSelection(int start, int end) {
        if (!(getText() instanceof Spannable)) {
            // Plain text is converted to spannable text so the highlight span can be set.
            setText(getText(), BufferType.SPANNABLE);
        }
        Spannable spannable = (Spannable) getText();
        spannable.removeSpan(highlight);
        spannable.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectionStart = start;
        selectionEnd = end;
    }

    private SelectionCallback findCallback() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof NestedListView) {
                return ((NestedListView) parent).getSelectionCallback();
            }
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public CharSequence getSelectedText() {
        // Guards against the text having been shortened since the word was selected.
        if (selectionStart < 0 || selectionEnd > getText().length()) {
            return "";
        }
        return getText().subSequence(selectionStart, selectionEnd).toString();
    }

    @Override
    public void copyTextToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip carries no label.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, getSelectedText()));
        }
    }

    @Override
    public void resetSelection() {
        // Only spannable text can carry the highlight, so plain text has none to remove.
        if (getText() instanceof Spannable) {
            ((Spannable) getText()).removeSpan(highlight);
        }
        selectionStart = -1;
        selectionEnd = -1;
    }
}
