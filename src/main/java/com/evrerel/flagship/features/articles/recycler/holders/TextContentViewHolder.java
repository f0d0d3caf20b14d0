/*
 * Shows one paragraph of article text. Bind stores the item and picks a style from the first
 * heading tag it contains, stripping that tag. It then collapses triple newlines and lets the
 * helper make links clickable. The result gets an appearance span for the chosen style and a
 * global font adjustment span over its whole length. It is then set on the text view together with
 * a key built from the position and the text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ITextView;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class TextContentViewHolder extends ArticleContentViewHolder {
    /**
     * Holds the text currently being bound; getStyle rewrites it, so after a bind it holds a
     * String with the heading tag removed.
     */
    Object content;
    private final ITextView textView;

    public TextContentViewHolder(View v) {
        super(v);
        // Falls back to a new SelectableTextView that is not part of the layout when no ITextView
        // has this id, so textView is never null.
        if (v.findViewById(R.id.article_text) instanceof ITextView) {
            textView = (ITextView) v.findViewById(R.id.article_text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView = new SelectableTextView(v.getContext());
        }
    }

    /**
     * Checks h1 through h6 in that order and the first match wins, so text containing both <h1>
     * and <h3> gets the header-1 style. Only that opening tag is removed, and text with no heading
     * tag keeps the item style.
     */
    public int getStyle(RecyclerAdapterHelper helper) {
        int style;
        if (content.toString().contains("<h1>")) {
            style = helper.getTextHeader1style();
            content = content.toString().replace("<h1>", "");
        } else if (content.toString().contains("<h2>")) {
            style = helper.getTextHeader2style();
            content = content.toString().replace("<h2>", "");
        } else if (content.toString().contains("<h3>")) {
            style = helper.getTextHeader3style();
            content = content.toString().replace("<h3>", "");
        } else if (content.toString().contains("<h4>")) {
            style = helper.getTextHeader4style();
            content = content.toString().replace("<h4>", "");
        } else if (content.toString().contains("<h5>")) {
            style = helper.getTextHeader5style();
            content = content.toString().replace("<h5>", "");
        } else if (content.toString().contains("<h6>")) {
            style = helper.getTextHeader6style();
            content = content.toString().replace("<h6>", "");
        } else {
            style = helper.getTextItemStyle();
        }
        return style;
    }

    @Override
    public void bind(Object content, int adapterIndex, RecyclerAdapterHelper helper) {
        super.bind(content, adapterIndex, helper);
        int style =0;
        if (content != null) {
            // A null item leaves the previous text in place and style at 0.
            this.content = content;
            style = getStyle(helper);
            // String.replace scans left to right without overlap, so four consecutive newlines
            // become two.
            if (this.content.toString().contains("\n\n\n")) {
                this.content = this.content.toString().replace("\n\n\n", "\n");
            }
        }
        // The cast relies on getStyle having stored a String.
        SpannableStringBuilder linkedString = helper.makeLinkClickable((CharSequence) this.content);
        
        // Color and size.
        WpTextAppearanceSpan wpTextAppearanceSpan = new WpTextAppearanceSpan(itemView.getContext(), style);
        linkedString.setSpan(wpTextAppearanceSpan, 0, linkedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkedString.setSpan(new GlobalFontAdjustmentSpan(), 0, linkedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setLineSpacing(helper.getTextSpacingExtra(), helper.getTextSpacingMult());
        textView.setText(linkedString);
        textView.setKey(helper.createKey(adapterIndex, linkedString.toString()));
    }

}
