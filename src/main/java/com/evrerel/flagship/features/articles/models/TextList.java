/*
 * List content item holding its entries as strings, along with a MIME type and a subtype.
 * getFormattedItem turns one entry into styled text carrying a ListSpan with either a number or a
 * bullet prefix.
 */
package com.evrerel.flagship.features.articles.models;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.text.ListSpan;

public class TextList extends ArticleModelItem {

    private String mime;
    private String[] content;
    private String subType;

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String[] getContent() {
        return content;
    }

    public void setContent(String[] content) {
        this.content = content;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public CharSequence getFormattedItem(int position) {
        final CharSequence item;
        // Only "text/plain" is used as it is; any other MIME type, null included, is parsed as
        // HTML.
        if ("text/plain".equals(mime)) {
            item = content[position];
        } else {
            item = Html.fromHtml(content[position], Html.FROM_HTML_MODE_LEGACY);
        }
        SpannableString prefixedItem = new SpannableString(item);
        // The prefix number is position + 1, so position 0 gets "1."; the span ends at length
        // minus one, clamped to 0 for empty text.
        prefixedItem.setSpan(new ListSpan(getPrefix(position + 1, subType)), 0, Math.max(0, prefixedItem.length() - 1),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return prefixedItem;
    }

    private String getPrefix(int orderNumber, String subType) {
        // Any other subtype, null included, gives the bullet prefix.
        if ("ordered".equals(subType)) {
            return orderNumber + ".";
        } else {
            return "\u2022";
        }
    }
}
