/*
 * Contract shared by items: a type name, optional top and bottom padding, and a header flag.
 */
package com.evrerel.flagship.json;

public interface Item {
    String getType();

    Integer getTopPadding();

    Integer getBottomPadding();

    boolean isHeader();
}
