/*
 * The Builder collects the anchor, text, layout ids and side. show inflates the layout, fills its
 * text view, and wraps it in a focusable popup with a transparent background. Placement runs in a
 * runnable posted to the anchor so its size is known, and is skipped if the anchor has left its
 * window.
 */
package com.selrator.yournews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-off hint shown in a popup next to an anchor view; a touch anywhere dismisses it.
 */
public class SimpleTooltip {
    private final Builder builder;
    private PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        View content = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        ((TextView) content.findViewById(builder.textViewId)).setText(builder.text);
        // The final true makes the popup focusable; with setOutsideTouchable, touches outside it
        // can dismiss it.
        popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        content.setOnClickListener(v -> popupWindow.dismiss());
        builder.anchorView.post(() -> {
            // A null window token means the anchor is detached, and showing a popup against it
            // would throw, so the tip is dropped.
            if (builder.anchorView.getWindowToken() == null) {
                return;
            }
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Centres the tip horizontally on the anchor. A 300 px anchor and a 200 px tip give an
            // xOffset of 50; a tip wider than its anchor gives a negative offset.
            int xOffset = (builder.anchorView.getWidth() - content.getMeasuredWidth()) / 2;
            // showAsDropDown starts below the anchor's bottom edge, so TOP moves the tip up by the
            // anchor's height plus its own: 48 + 60 gives -108.
            int yOffset = builder.gravity == Gravity.TOP
                    ? -(builder.anchorView.getHeight() + content.getMeasuredHeight()) : 0;
            popupWindow.showAsDropDown(builder.anchorView, xOffset, yOffset);
        });
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private int layoutId;
        private int textViewId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * Gravity.TOP shows the tip above the anchor, anything else below it.
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder contentView(int layoutId, int textViewId) {
            this.layoutId = layoutId;
            this.textViewId = textViewId;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
