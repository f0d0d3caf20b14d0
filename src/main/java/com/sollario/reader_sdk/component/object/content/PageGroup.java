/*
 * One or two pages shown together, held as a left slot and a right slot, with a dual-page flag.
 * Either slot may be null, and the list and count methods skip empty slots.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.List;
import java.util.ArrayList;

public class PageGroup extends BaseContent {
    protected BaseReaderPage left;
    protected BaseReaderPage right;
    protected boolean isDualPage;

    public BaseReaderPage getLeft() { return left; }
    public void setLeft(BaseReaderPage v) { this.left = v; }
    public BaseReaderPage getRight() { return right; }
    public void setRight(BaseReaderPage v) { this.right = v; }
    public boolean isDualPage() { return isDualPage; }
    public void setDualPage(boolean v) { this.isDualPage = v; }
    public void setIsDualPage(boolean v) { this.isDualPage = v; }
    public PageGroup() {
    }

    /**
     * A single page goes into the left slot, and isDualPage stays false.
     */
    public PageGroup(BaseReaderPage page) {
        this.left = page;
    }

    public PageGroup(BaseReaderPage left, BaseReaderPage right) {
        this.left = left;
        this.right = right;
        // The group is dual only when both sides are present. setDualPage and setIsDualPage can
        // change the flag later, regardless of the slots.
        this.isDualPage = left != null && right != null;
    }

    /**
     * Prefers the left slot, so a group built from one page returns that page. Returns null when
     * both slots are empty.
     */
    public BaseReaderPage getPage() { return left != null ? left : right; }
    public boolean hasLeft() { return left != null; }
    public boolean hasRight() { return right != null; }
    public int getPageCount() { return (left != null ? 1 : 0) + (right != null ? 1 : 0); }

    public List<BaseReaderPage> getPages() {
        List<BaseReaderPage> list = new ArrayList<>();
        if (left != null) list.add(left);
        if (right != null) list.add(right);
        return list;
    }

}
