/*
 * Lays out a Chain by handing all work to one inner grid iterator built from the chain's items by
 * GridHelper.makeGrid, optionally followed by a BottomBorderIterator for the chain's own bottom
 * border. The inner iterator is built in the constructor and rebuilt whenever the
 * ignore-last-border flag changes value. init, hasNext, next and getBottom all go through that
 * inner iterator.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.evrerel.flagship.features.sections.model.Chain;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;

public class ChainIterator extends BaseGridIterator {

    /**
     * Replaced on every rebuild, so only the instance present when init runs receives its
     * geometry.
     */
    private GridIterator chainIterator;
    private final GridCellFactory cellFactory;
    private final Chain chain;
    private boolean ignoreLastBorder = false;

    protected ChainIterator(ScreenSize screenSize, GridCellFactory cellFactory, Chain chain) {
        super(screenSize);
        this.cellFactory = cellFactory;
        this.chain = chain;
        createMainIterator(screenSize, cellFactory, chain);
    }

    private void createMainIterator(ScreenSize screenSize, GridCellFactory cellFactory, Chain chain){
        List<GridIterator> mainIteratorList = new ArrayList<>(3);

        // A null style and the explicit NONE style both count as no border.
        boolean hasLastItemBorder = chain.getBorderBottomStyle() != null && chain.getBorderBottomStyle() != BorderStyle.BORDER_BOTTOM_STYLE_NONE;

        // When the chain draws its own bottom border, the inner grid is always told to drop its
        // last border so the two do not stack. For example, a border style with the flag false
        // gives a grid without a last border plus a BottomBorderIterator; with the flag true there
        // is no bottom border at all; with no style the grid simply takes the flag.
        GridIterator chainGridIterator = GridHelper.makeGrid(ModelHelper.MAX_WIDTH_IN_UNITS, chain,
                screenSize, cellFactory,
                hasLastItemBorder ? true : ignoreLastBorder);

        mainIteratorList.add(chainGridIterator);

        if (hasLastItemBorder && !ignoreLastBorder) {
            mainIteratorList.add(new BottomBorderIterator(screenSize, chain, cellFactory));
        }

        // A one-element list is used directly, which avoids a SequenceGridIterator around a single
        // part.
        chainIterator = mainIteratorList.size() == 1 ? mainIteratorList.get(0) :
                new SequenceGridIterator(screenSize, mainIteratorList);
    }

    @Override
    public void init(int left, int top, int width, String path) {
        super.init(left, top, width, path);
        // The inner iterator gets the same left, top and width, with this iterator's id as its
        // path.
        chainIterator.init(left, top, width, id);
    }

    @Override
    public int getBottom() {
        return chainIterator.getBottom();
    }

    @Override
    public boolean hasNext() {
        return chainIterator.hasNext();
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        return chainIterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    public boolean isIgnoreLastBorder() {
        return ignoreLastBorder;
    }

    /**
     * The flag is fixed into the inner grid when it is built, so a change forces a rebuild. The
     * rebuilt iterator is not initialized, so this must run before init.
     */
    public void setIgnoreLastBorder(boolean ignoreLastBorder) {
        if (ignoreLastBorder != this.ignoreLastBorder) {
            this.ignoreLastBorder = ignoreLastBorder;
            createMainIterator(screenSize, cellFactory, chain);
        }
    }
}
