package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.List;

/** The items of a navigation bar, in its left, middle and right groups. */
public class PSConfigNavigationBarItems implements java.io.Serializable {
    public List<IConfigItem> left;
    public List<IConfigItem> middle;
    public List<IConfigItem> right;

    public PSConfigNavigationBarItems() {
        this(new ArrayList<IConfigItem>(), new ArrayList<IConfigItem>(), new ArrayList<IConfigItem>());
    }

    /** Keeps the lists given (not copies), so items added or removed show in the bar's config. */
    @SuppressWarnings("unchecked")
    public PSConfigNavigationBarItems(List<? extends IConfigItem> left, List<? extends IConfigItem> middle, List<? extends IConfigItem> right) {
        this.left = (List<IConfigItem>) left;
        this.middle = (List<IConfigItem>) middle;
        this.right = (List<IConfigItem>) right;
    }

    public List<IConfigItem> getLeft() { return left; }
    public List<IConfigItem> getMiddle() { return middle; }
    public List<IConfigItem> getRight() { return right; }

    public int getItemCount() {
        return (left != null ? left.size() : 0) + (middle != null ? middle.size() : 0) + (right != null ? right.size() : 0);
    }
}
