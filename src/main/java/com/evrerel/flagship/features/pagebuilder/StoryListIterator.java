/*
 * Turns a story list into cells stacked top to bottom, with a hairline bottom-border cell between
 * consecutive stories. Only FeatureItem entries are kept, each wrapped as a StoryListStory of type
 * STORY_LIST_STORY. next then alternates between a story cell and a border cell, placing each at
 * the previous bottom and moving bottom to the bottom of the cell it returns.
 */
package com.evrerel.flagship.features.pagebuilder;

import androidx.annotation.NonNull;

import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ItemType;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.StoryList;
import com.evrerel.flagship.features.sections.model.StoryListStory;
import com.evrerel.flagship.features.sections.model.StoryListStoryFeatureItem;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class StoryListIterator extends BaseGridIterator {
    private final List<Item> items;

    private final GridCellFactory cellFactory;
    /**
     * Index of the next story; story cells advance it, border cells do not.
     */
    private int idx = 0;
    private int bottom;
    /**
     * Set after a story only when another story follows, so the next call returns a border first.
     */
    private boolean makeBorder;

    public StoryListIterator(
            @NonNull
                    ScreenSize screenSize,
            @NonNull
                    StoryList storyList, GridCellFactory cellFactory) {
        super(screenSize);
        this.items = new ArrayList<>(storyList.getItems().size());

        this.cellFactory = cellFactory;

        for (BaseFeatureItem item : storyList.getItems()) {
            if (item instanceof FeatureItem) {
                StoryListStoryFeatureItem changedItem =
                        new StoryListStoryFeatureItem((FeatureItem) item);
                StoryListStory story = new StoryListStory();
                story.setItemType(ItemType.STORY_LIST_STORY.toString());
                story.setItem(changedItem);
                items.add(story);
            }
        }
    }

    @Override
    public void init(int left, int top, int width, String id) {
        super.init(left, top, width, id);
        this.bottom = top;
    }

    @Override
    public int getBottom() {
        return bottom;
    }

    @Override
    public boolean hasNext() {
        // Counts stories alone; no border is left pending after the last story, because makeBorder
        // is never set there.
        return idx < items.size();
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();

        if (idx >= items.size()) {
            throw new NoSuchElementException();
        } else if (makeBorder) {
            makeBorder = false;
            // The border id uses the index of the story that follows. For example, three stories
            // yield story 0, border /1/bottomborder, story 1, border /2/bottomborder and story 2,
            // which is five cells.
            SectionLayoutView.CellInfo border = cellFactory.createBottomBorder(defaultBorderItem, left, bottom, width,
                    id + "/" + idx + "/bottomborder");
            bottom = border.getBottom();
            return border;
        }

        SectionLayoutView.CellInfo cell = cellFactory.createCell(items.get(idx), left, bottom, width, id + "/" + idx);
        idx++;
        bottom = cell.getBottom();
        if (idx < items.size()) {
            makeBorder = true;
        }
        return cell;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * One shared item whose only override is a hairline bottom border style; it is passed to
     * createBottomBorder for every border cell.
     */
    private static final Item defaultBorderItem = new DefaultBorderItem();

    private static final class DefaultBorderItem extends Item {
        @Override
        public BorderStyle getBorderBottomStyle() {
            return BorderStyle.BORDER_BOTTOM_STYLE_HAIRLINE;
        }
    }
}
