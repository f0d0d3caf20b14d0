package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.List;

/** The items of a navigation bar, in its left, middle and right groups. */
public class PSConfigNavigationBarItems implements java.io.Serializable {
    public List<? extends IConfigItem> left;
    public List<? extends IConfigItem> middle;
    public List<? extends IConfigItem> right;

    public PSConfigNavigationBarItems() {
        this(new ArrayList<IConfigItem>(), new ArrayList<IConfigItem>(), new ArrayList<IConfigItem>());
    }

    public PSConfigNavigationBarItems(List<? extends IConfigItem> left, List<? extends IConfigItem> middle, List<? extends IConfigItem> right) {
        this.left = left;
        this.middle = middle;
        this.right = right;
    }

    public List<? extends IConfigItem> getLeft() { return left; }
    public List<? extends IConfigItem> getMiddle() { return middle; }
    public List<? extends IConfigItem> getRight() { return right; }

    public int getItemCount() {
        return (left != null ? left.size() : 0) + (middle != null ? middle.size() : 0) + (right != null ? right.size() : 0);
    }
}
