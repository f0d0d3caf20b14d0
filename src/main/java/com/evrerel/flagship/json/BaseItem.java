/*
 * Common base for article items. It holds a header flag, the raw type name, and optional top and
 * bottom padding, which Gson reads from JSON or subclasses set.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public abstract class BaseItem implements Item {

    public static final int PADDING_TOP_POSITION = 0;

    public static final int PADDING_BOTTOM_POSITION = 1;

    /**
     * Read from the JSON key isHeader, and false when the key is absent.
     */
    @SerializedName("isHeader")
    private boolean header = false;
    protected String type = null;
    /**
     * The padding values are Integer rather than int, so a missing value stays null and can be
     * told apart from an explicit 0.
     */
    protected Integer paddingTop;
    protected Integer paddingBottom;

    public BaseItem() {
    }

    public boolean isHeader() {
        return header;
    }

    public void setIsHeader(boolean isHeader) {
        this.header = isHeader;
    }

    public String getType() {
        return type;
    }

    public Integer getTopPadding() {
        return paddingTop;
    }

    public Integer getBottomPadding() {
        return paddingBottom;
    }
}
