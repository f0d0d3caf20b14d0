/*
 * Builds a list of PageGroup from pages, either one page per group or, in dual mode, the first
 * page alone followed by consecutive pairs. The groups are exposed as a List through size and get
 * only; changes go through setPage or setGroups. Further lookups map a page object, an id or a
 * page number to the index of the group that holds it. The isReversed flag is only stored here.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.List;
import java.util.ArrayList;

public class PageGroups extends java.util.AbstractList<PageGroup> implements java.io.Serializable {
    /**
     * getGroups returns this backing list itself, so changes made to it show through size and get.
     */
    protected List<PageGroup> pageList = new ArrayList<>();
    protected boolean isReversed;

    /** Every page of every group, in order. */
    public List<BaseReaderPage> getPageList() {
        List<BaseReaderPage> pages = new ArrayList<>();
        for (PageGroup g : pageList) pages.addAll(g.getPages());
        return pages;
    }
    public List<PageGroup> getGroups() { return pageList; }
    public void setGroups(List<PageGroup> v) { this.pageList = v; }

    public boolean isReversed() { return isReversed; }
    public void setReversed(boolean v) { this.isReversed = v; }
    public void setIsReversed(boolean v) { this.isReversed = v; }
    public PageGroups() {
    }

    public PageGroups(List<? extends BaseReaderPage> pages) {
        this(pages, false);
    }

    /** Groups pages one per group, or in facing pairs after the cover when dual is set. */
    public PageGroups(List<? extends BaseReaderPage> pages, boolean dual) {
        // A null page list leaves no groups.
        if (pages == null) return;
        if (!dual) {
            for (BaseReaderPage p : pages) pageList.add(new PageGroup(p));
            return;
        }
        int i = 0;
        // In the dual layout the cover sits alone. For example, pages [p1, p2, p3, p4] become the
        // groups [p1], [p2, p3] and [p4, null].
        if (!pages.isEmpty()) pageList.add(new PageGroup(pages.get(i++)));
        while (i < pages.size()) {
            BaseReaderPage left = pages.get(i++);
            // An odd page left at the end gets a null right slot, so that group's isDualPage is
            // false.
            BaseReaderPage right = i < pages.size() ? pages.get(i++) : null;
            pageList.add(new PageGroup(left, right));
        }
    }

    @Override
    public int size() { return pageList.size(); }
    @Override
    public PageGroup get(int index) { return index >= 0 && index < pageList.size() ? pageList.get(index) : null; }
    public int getFirstPageIndex() { return 0; }
    /**
     * Returns -1 when there are no groups.
     */
    public int getLastPageIndex() { return pageList.size() - 1; }

    public void setPage(int index, PageGroup group) {
        pageList.set(index, group);
    }

    /** Puts an updated copy of a page in place of the page with the same id; returns its group index, or -1. */
    public int setPage(BaseReaderPage page) {
        if (page == null) return -1;
        // The lookup key is the page id when it is set, and otherwise the content id. The same
        // rule decides which slot is replaced below.
        String id = page.getPageId() != null ? page.getPageId() : page.getId();
        int index = getIndexForId(id);
        if (index < 0) return -1;
        PageGroup group = pageList.get(index);
        BaseReaderPage left = group.getLeft();
        // The left slot is replaced when its key equals id; otherwise the right slot is replaced.
        if (left != null && id.equals(left.getPageId() != null ? left.getPageId() : left.getId())) group.setLeft(page);
        else group.setRight(page);
        return index;
    }

    public int getIndexForPage(BaseReaderPage page) {
        for (int i = 0; i < pageList.size(); i++) {
            PageGroup g = pageList.get(i);
            // Compares by reference, so an equal but separate page object is not found.
            if (g.getLeft() == page || g.getRight() == page) return i;
        }
        return -1;
    }

    public int getIndexForId(String id) {
        for (int i = 0; i < pageList.size(); i++) {
            for (BaseReaderPage p : pageList.get(i).getPages()) {
                // A null id matches nothing, so the result is -1.
                if (id != null && (id.equals(p.getId()) || id.equals(p.getPageId()))) return i;
            }
        }
        return -1;
    }

    public int getIndexForPnum(int pnum) {
        for (int i = 0; i < pageList.size(); i++) {
            for (BaseReaderPage p : pageList.get(i).getPages()) {
                // Returns the first group holding a page with that number.
                if (p.getPageNum() == pnum) return i;
            }
        }
        return -1;
    }

    public BaseReaderPage getPageById(String id) {
        int index = getIndexForId(id);
        if (index < 0) return null;
        for (BaseReaderPage p : pageList.get(index).getPages()) {
            // Scans the found group again to return the exact page object. id is non-null here,
            // because a null id gives index -1 above.
            if (id.equals(p.getId()) || id.equals(p.getPageId())) return p;
        }
        return null;
    }

}
