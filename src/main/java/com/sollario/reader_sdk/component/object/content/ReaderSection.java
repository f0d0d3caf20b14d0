/*
 * A section of pages with a colour, a start page number and a target. Its pages are held in a list
 * that starts empty.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.List;
import java.util.ArrayList;

public class ReaderSection extends BaseContent {
    protected String colour;
    protected int startPage;
    protected String target;
    /**
     * setPages keeps the list passed in rather than a copy.
     */
    protected List<BaseReaderPage> pages = new ArrayList<>();

    public String getColour() { return colour; }
    public void setColour(String v) { this.colour = v; }
    public int getStartPage() { return startPage; }
    public void setStartPage(int v) { this.startPage = v; }
    public String getTarget() { return target; }
    public void setTarget(String v) { this.target = v; }
    public List<BaseReaderPage> getPages() { return pages; }
    public void setPages(List<BaseReaderPage> v) { this.pages = v; }

}
