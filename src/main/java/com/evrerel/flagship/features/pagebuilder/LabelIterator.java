/*
 * Emits one label cell above an item, then ends. fromItem decides whether an item gets a label at
 * all and returns null otherwise. init records the position, and next creates the label through
 * the cell factory and moves bottom down by the label's height, so getBottom is the top before
 * next and the label's lower edge after it.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.HomepageStoryCard;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LiveBlogPageBuilder;
import com.evrerel.flagship.features.sections.model.LiveImagePageBuilder;
import com.evrerel.flagship.features.sections.model.OlympicsMedalsPageBuilder;
import com.evrerel.flagship.features.sections.model.PopupItem;
import com.evrerel.flagship.features.sections.model.ScoreboardPageBuilder;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.Suppressed;

import java.util.NoSuchElementException;

class LabelIterator extends BaseGridIterator {

    private final GridCellFactory cellFactory;
    private final Item labelContainer;
    /**
     * True until the single cell has been emitted; it is true even before init.
     */
    private boolean hasNext = true;
    private int bottom = 0;

    private LabelIterator(GridCellFactory cellFactory, Item item, ScreenSize screenSize) {
        super(screenSize);
        this.cellFactory = cellFactory;
        labelContainer = item;
    }

    /**
     * Story cards and stories never get a separate label. Popups, suppressed items, live blogs,
     * scoreboards, medal tables and live images get none either. Any other item gets one only when
     * it has a label with non-null text.
     */
    public static LabelIterator fromItem(Item item, GridCellFactory cellFactory, ScreenSize screenSize) {
        if (!(item instanceof HomepageStoryCard) && !(item instanceof HomepageStory)) {
            if(item instanceof PopupItem) {
                return null;
            } else if(item instanceof Suppressed){
                return null;
            } else if (item instanceof LiveBlogPageBuilder){
                return null;
            } else if(item instanceof ScoreboardPageBuilder){
                return null;
            } else if(item instanceof OlympicsMedalsPageBuilder){
                return null;
            } else if(item instanceof LiveImagePageBuilder){
                return null;
            } else {
                Label label = item.getLabel();
                if (label != null && label.getText() != null) {
                    return new LabelIterator(cellFactory, item, screenSize);
                }
            }
        }

        return null;
    }

    @Override
    public void init(int left, int top, int width, String path) {
        super.init(left, top, width, path);
        // Zero height until the label is created.
        bottom = top;
    }

    @Override
    public int getBottom() {
        return bottom;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        // Throws if init has not run, since the cell needs left, top and width.
        checkInitialized();
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        hasNext = false;
        SectionLayoutView.CellInfo cellInfo = cellFactory.createLabel(labelContainer, left, top, width, id);
        // Bottom becomes top plus the label height, which places the following item directly under
        // the label.
        bottom += cellInfo.getHeight();
        return cellInfo;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
