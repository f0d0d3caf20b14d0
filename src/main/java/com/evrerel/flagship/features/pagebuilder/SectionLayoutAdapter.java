/*
 * Turns a page-builder layout response into a flat list of positioned cells for a RecyclerView,
 * and creates and binds the view holders that draw them. updateModel cancels any running build,
 * drops cached ad views and clears the items. It then subscribes to an Observable whose
 * GridCalcRunnable walks a PageIterator one cell per main-looper post and emits ever longer cell
 * lists, which appendItems swaps in with matching change notices. Each cell's size comes from
 * measure, which binds a pooled or new holder of that view type and measures its view at the given
 * width. View type ids are ViewType ordinals, shared by cells, pool limits and createHolder, while
 * big-box ad views are kept by position and served back through the view cache extension instead
 * of being recycled.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.pagebuilder.holders.AdBigBoxViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.BorderViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.BreakingNewsViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LabelViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.ListCardViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveImageViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveVideoBarViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveVideoViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveblogViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.ProgressViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.StoryListAdViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.StoryViewHolder;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ItemType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.lorvalor.android.sections.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

@SuppressWarnings("deprecation")
public class SectionLayoutAdapter extends SectionLayoutView.Adapter implements GridCellFactory {

    private static final String PARAM_VIEW_STATE = "SectionLayoutAdapter.viewsStates.";

    /**
     * Bundle keys for getState and restoreState; getState writes only width and height, and
     * restoreState falls back to a null layout and an empty list when the other two keys are
     * absent.
     */
    private static final String PARAM_HEIGHT;
    private static final String PARAM_ITEMS;
    private static final String PARAM_LAYOUT;
    private static final String PARAM_WIDTH;

    static {
        PARAM_HEIGHT = "SectionLayoutAdapter.height";
        PARAM_ITEMS = "SectionLayoutAdapter.items";
        PARAM_LAYOUT = "SectionLayoutAdapter.layout";
        PARAM_WIDTH = "SectionLayoutAdapter.width";
    }

    /**
     * Bound to the main looper, so GridCalcRunnable builds the grid in small steps on the UI
     * thread, between other messages.
     */
    private final Handler handler;
    private final RecyclerView recyclerView;
    private final LayoutInflater inflater;
    /**
     * Pixel size from a dimension resource, used as the width of every vertical border cell and
     * reported by getVerticalBorderWidth.
     */
    private final int borderSizeThin;

    private boolean isPhone;
    private int height;
    private int width;
    private SectionLayoutView.Environment environment;
    private PageBuilderAPIResponse layout;
    /**
     * Cells in adapter order, so index equals adapter position; the instance is replaced by
     * restoreState, while appendItems and setItems refill it in place.
     */
    private ArrayList<SectionLayoutView.CellInfo> items = new ArrayList();
    /**
     * The current page build; it counts as running while non-null and not unsubscribed, see
     * isBuildingPage.
     */
    private Subscription subscription;
    /**
     * Big-box ad item views keyed by adapter position; filled in onBindViewHolder, read by the
     * view cache extension, emptied by releaseViewCacheExtensions.
     */
    private final SparseArray<View> adViews;
    private ScreenSize screenSize;

    public void updateViewPoolLimits(RecyclerView.RecycledViewPool recycledViewPool) {
        if (recycledViewPool != null) {
            for (ViewType viewType : ViewType.values()) {
                // Each type gets its cachedViewCount as pool cap: 5 by default, 20 for story
                // cells, 10 for leaderboard ads, 30 for horizontal borders. The big-box cap below
                // must follow this loop, or the loop would reset it to 5.
                recycledViewPool.setMaxRecycledViews(viewType.ordinal(), viewType.getCachedViewCount());
            }
            // Do not recycle ad views, because they are cached (for now).
            recycledViewPool.setMaxRecycledViews(ViewType.TYPE_AD_BIG_BOX.ordinal(), 0);
        }
    }

    /**
     * The ordinal is the int view type used by cells, the pool and createHolder, so reordering
     * constants changes every id, including ids already stored in existing cells.
     */
    private enum ViewType {
        TYPE_BREAKING("page/breaking-news-bar"),
        TYPE_LIVE_VIDEO("posttv/live-main"),
        TYPE_LIVE_VIDEO_BAR("posttv/live-bar"),
        /**
         * Its empty name never comes from item lookup, because getItemType returns TYPE_NONE for
         * empty item types before calling findType; progress cells are only built by
         * createProgressCell.
         */
        TYPE_PROGRESS(""),
        TYPE_HOMEPAGE_STORY(ItemType.HOMEPAGE_STORY.toString(), 20),
        TYPE_STORY("story"),
        TYPE_BANNER("banner"),
        TYPE_LIVE_BLOG_PRIME_TIME("prime-time/promo"),
        TYPE_LIVE_IMAGE("live-image"),
        TYPE_ELECTIONS_LIVE_IMAGE("elections-2016/general-staging"),
        TYPE_LIST_CARD("list_card"),
        TYPE_AD_FLEX("ad/flex"),
        TYPE_AD_RIGHT_RAIL("ad/right-rail-ads"),
        TYPE_AD_LEADERBOARD("ad/leaderboard-hp", 10),
        TYPE_AD_BIG_BOX("ad/flex-app"),
        TYPE_AD_NATIVE("ad_native"),
        TYPE_BORDER_HORIZONTAL("border_horizontal", 30),
        TYPE_BORDER_VERTICAL("border_vertical"),
        TYPE_CHAIN(ItemType.CHAIN.toString()),
        TYPE_COLUMN(ItemType.COLUMN.toString()),
        TYPE_AD_STORY_LIST(ItemType.AD_STORY_LIST.toString()),
        TYPE_STORY_LIST_STORY(ItemType.STORY_LIST_STORY.toString(), 20),
        TYPE_LABEL("label"),
        TYPE_DYNAMIC_VIEW(ItemType.DYNAMIC.toString()),
        TYPE_SCOREBOARD("sports/scoreboard"),
        TYPE_OLYMPICS_MEDALS("olympics/medals"),
        TYPE_NONE("none");

        private final String itemTypeName;
        private final int cachedViewCount;

        ViewType(String itemTypeName) {
            this.itemTypeName = itemTypeName;
            this.cachedViewCount = 5;
        }

        ViewType(String itemTypeName, int cachedViewCount) {
            this.itemTypeName = itemTypeName;
            this.cachedViewCount = cachedViewCount;
        }

        /**
         * Linear scan in declaration order returning the first match; an unknown or null name
         * yields TYPE_NONE.
         */
        static ViewType findType(String name) {
            for (ViewType vt : ViewType.values()) {
                if (vt.itemTypeName.equals(name))
                    return vt;
            }
            return TYPE_NONE;
        }

        /**
         * Returns the item type name rather than the constant name.
         */
        @Override
        public String toString() {
            return itemTypeName;
        }

        public int getCachedViewCount() {
            return cachedViewCount;
        }
    }

    @SuppressWarnings("unchecked")
    public SectionLayoutAdapter(final RecyclerView recyclerView, SectionLayoutView.Environment env) {
        super();
        this.adViews = new SparseArray();
        final Context context = recyclerView.getContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.recyclerView = recyclerView;

        // Pool caps are applied once here; updateViewPoolLimits is public so a replacement pool
        // can be capped the same way.
        if (recyclerView.getRecycledViewPool() != null) {
            updateViewPoolLimits(recyclerView.getRecycledViewPool());
        }

        // RecyclerView asks this extension before its pool. For the big-box type it returns the
        // view last bound at that position, so an ad bound at position 7 comes back as the same
        // view; other types, or positions never bound, get null and take the normal path.
        recyclerView.setViewCacheExtension(new RecyclerView.ViewCacheExtension() {
            @Override
            public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int type) {
                return type == ViewType.TYPE_AD_BIG_BOX.ordinal() ? SectionLayoutAdapter.this.adViews.get(position) : null;
            }
        });

        this.inflater = LayoutInflater.from(context);
        this.borderSizeThin = context.getResources().getDimensionPixelSize(R.dimen.cell_border_size_vertical);
        this.environment = env;

        // Needs getItemId, which gives video homepage stories a content hash and every other cell
        // its position.
        setHasStableIds(true);
    }

    public SectionLayoutView.Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(SectionLayoutView.Environment environment) {
        this.environment = environment;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean getMaxHeight() {
        // Always false.
        return false;
    }

    @Override
    public List<SectionLayoutView.CellInfo> getAllItems() {
        // Returns the live list, not a copy, so a caller that changes it alters the adapter
        // contents without any notification.
        return this.items;
    }

    @Override
    public void updateModel(PageBuilderAPIResponse layout, ScreenSize screenSize, final int width, final int height,
                            boolean isPhone, SectionLayoutManager.SavedState savedState) {
        this.isPhone = isPhone;

        // Cancels the previous build, so its runnable stops at its next step and no stale list
        // reaches appendItems.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // Cached ad views are keyed by old positions, so they are released before the items they
        // belong to are cleared.
        releaseViewCacheExtensions();

        this.items.clear();
        this.layout = layout;
        this.width = width;
        this.height = height;
        this.screenSize = screenSize;

        final SectionLayoutManager.SavedState ss = savedState;

        Observable<List<SectionLayoutView.CellInfo>> cb;
        if (ss == null) {
            cb = getCellsByPageObs(width, height, screenSize);
        } else {
            // The saved id is turned into a string; passing it makes GridCalcRunnable hold back
            // emissions until that cell has been built.
            String idCell = ss.id + "";
            cb = getCellsByPageObs(width, height, screenSize, idCell);
        }
        // The OnSubscribe runs inside subscribe and calls the runnable directly, so the first
        // cell, or the empty result for a null layout, is handled before subscribe returns; later
        // cells follow through handler posts.
        subscription = cb.subscribe(new Action1<List<SectionLayoutView.CellInfo>>() {
                                        SectionLayoutManager.SavedState state = ss;

                                        @Override
                                        public void call(List<SectionLayoutView.CellInfo> cells) {
                                            // On the first list that holds the saved cell, the
                                            // saved state goes to the layout manager, which must
                                            // be a SectionLayoutManager, and state is cleared so
                                            // it is applied only once. Every branch appends the
                                            // cells.
                                            if (state != null) {
                                                SectionLayoutView.CellInfo cellWithSate = null;
                                                for (SectionLayoutView.CellInfo cellInfo : cells) {
                                                    if (state.id.equals(cellInfo.getId())) {
                                                        cellWithSate = cellInfo;
                                                        break;
                                                    }
                                                }

                                                if (cellWithSate != null) {
                                                    SectionLayoutManager slm = (SectionLayoutManager) recyclerView.getLayoutManager();
                                                    slm.setSavedState(state);
                                                    state = null;

                                                    appendItems(cells);
                                                } else {
                                                    appendItems(cells);
                                                }
                                            } else {
                                                appendItems(cells);
                                            }
                                        }
                                    }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        }, new Action0() {
                            @Override
                            public void call() {

                            }
                        });
        // Runs after any emission already delivered during subscribe, so the view resyncs with
        // whatever items holds at this point.
        notifyDataSetChanged();
    }

    /**
     * Each emission is the full list so far, so items are replaced wholesale. The old list ended
     * in the progress cell: its slot is reported changed and the range beyond it inserted, or,
     * when the final list without the progress cell is shorter, the slot is reported removed.
     */
    private void appendItems(List<SectionLayoutView.CellInfo> cells) {
        int count = items.size();
        items.clear();
        items.addAll(cells);
        // Example: the old list had 11 cells plus progress (12); a final list of 11 removes one
        // item at position 11.
        if (cells.size() < count) {
            notifyItemRangeRemoved(cells.size(), count - cells.size());
            return;
        }
        // Example: old size 12 with progress at 11, new size 25: slot 11 now holds a real cell and
        // is reported changed, then 13 items are inserted from 12. From an empty list everything
        // is inserted.
        if (count > 0) {
            notifyItemChanged(count - 1);
        }
        notifyItemRangeInserted(count, cells.size() - count);
    }

    private Observable<List<SectionLayoutView.CellInfo>> getCellsByPageObs(final int width, final int height,
                                                                           final ScreenSize screenSize, final String idCell) {
        final SectionLayoutAdapter adapter = this;
        // Deferred: this.layout is read when subscribed, not when the Observable is created.
        return Observable.create(new Observable.OnSubscribe<List<SectionLayoutView.CellInfo>>() {
            @Override
            public void call(Subscriber<? super List<SectionLayoutView.CellInfo>> subscriber) {
                PageBuilderAPIResponse layout = SectionLayoutAdapter.this.layout;
                List<SectionLayoutView.CellInfo> result = new ArrayList();
                // A null layout yields one empty list followed by completion.
                if (layout == null) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                    return;
                }
                // The adapter is passed as the GridCellFactory, so the iterator builds cells
                // through createCell, createLabel and the border methods, each of which measures a
                // holder.
                PageIterator pi = new PageIterator(screenSize, layout.getRegionsContainer(), adapter, isPhone);
                pi.init(0, 0, width, SectionLayoutAdapter.this.getClass().getSimpleName());
                // run is called directly here; afterwards the runnable reposts itself until the
                // iterator is exhausted or the subscriber unsubscribes.
                new GridCalcRunnable(SectionLayoutAdapter.this.handler, pi, subscriber, width, height, idCell).run();
            }
        });
    }

    private Observable<List<SectionLayoutView.CellInfo>> getCellsByPageObs(int width, int height, ScreenSize screenSize) {
        return getCellsByPageObs(width, height, screenSize, null);
    }

    /**
     * Spans from x 0 to the measured width, starting at yOffset. Example: yOffset 2400 and a
     * measured height of 120 give top 2400 and bottom 2520.
     */
    private SectionLayoutView.CellInfo createProgressCell(int yOffset, final int width) {
        String id = "id:progress";
        int[] size = measure(null, ViewType.TYPE_PROGRESS.ordinal(), width, 0, id);
        int top = yOffset;
        int bottom = yOffset + size[1];
        return new SectionLayoutView.CellInfo(id, ViewType.TYPE_PROGRESS.ordinal(), null, 0, top, size[0], bottom);
    }

    private SectionLayoutView.CellInfo createProgressCellFullScreen(int yOffset, final int width, int height) {
        String id = "id:progress";
        int top = yOffset;
        int bottom = yOffset + height;
        return new SectionLayoutView.CellInfo(id, ViewType.TYPE_PROGRESS.ordinal(), null, 0, top, width, bottom);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops a running build; the posted runnable sees the unsubscribed subscriber at its next
        // step and stops reposting.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public Bundle getState() {
        // The size is only a capacity hint. While a build runs the bundle stays empty, so
        // restoreState would then read width and height as 0.
        Bundle out = new Bundle(5);
        if (!isBuildingPage()) {
            out.putInt(PARAM_WIDTH, this.width);
            out.putInt(PARAM_HEIGHT, this.height);
        }
        return out;
    }

    @Override
    public void restoreState(Bundle state) {
        if (state == null) {
            return;
        }

        // Missing keys yield a null layout and an empty list. The list field gets a new instance,
        // so lists obtained earlier from getAllItems are no longer the adapter's.
        this.layout = (PageBuilderAPIResponse) state.getSerializable(PARAM_LAYOUT);
        ArrayList<SectionLayoutView.CellInfo> list = (ArrayList<SectionLayoutView.CellInfo>) state.getSerializable(PARAM_ITEMS);
        this.items = list == null ? new ArrayList<SectionLayoutView.CellInfo>() : list;
        this.width = state.getInt(PARAM_WIDTH, 0);
        this.height = state.getInt(PARAM_HEIGHT, 0);
    }

    @Override
    protected PageBuilderAPIResponse getLayout() {
        return layout;
    }

    @Override
    protected void setItems(List<SectionLayoutView.CellInfo> list) {
        // Refills in place, treats null as empty, and sends no notification.
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
    }

    @Override
    protected void setLayout(PageBuilderAPIResponse layout) {
        this.layout = layout;
    }

    @Override
    public boolean isBuildingPage() {
        return subscription != null && !subscription.isUnsubscribed();
    }

    @Override
    public SectionLayoutView.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent.getContext(), parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored ViewType ordinal of the cell.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(SectionLayoutView.VH holder, int position) {
        // Environment is set before bind because holders read it while binding.
        holder.setEnvironment(environment);
        holder.bind(items.get(position), position);
        if (holder instanceof AdBigBoxViewHolder) {
            // Big-box views are recorded by position so the cache extension can hand the same view
            // back.
            adViews.put(position, ((AdBigBoxViewHolder) holder).getItemView());
            return;
        }
    }

    @Override
    public void onViewRecycled(SectionLayoutView.VH holder) {
        // Big-box holders stay bound so their cached view can be reused; they are only unbound in
        // releaseViewCacheExtensions.
        if (holder instanceof AdBigBoxViewHolder) {
            return;
        }
        super.onViewRecycled(holder);
        holder.unbind();
        holder.setEnvironment(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SectionLayoutView.CellInfo getItemAt(int position) {
        // Also returns null for the last index, not only out-of-range ones: with 10 items only
        // positions 0 to 8 return a cell.
        if (position < 0 || position >= items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public SectionLayoutView.CellInfo createCell(Item item, int x, int y, int width, String id) {
        int type = getItemType(item);
        int[] size = measure(item, type, width, 0, id);
        return new SectionLayoutView.CellInfo(id, type, item, x, y, x + size[0], y + size[1]);
    }

    @Override
    public SectionLayoutView.CellInfo createLabel(Item item, int x, int y, int width, String id) {
        int type = ViewType.TYPE_LABEL.ordinal();
        int[] size = measure(item, type, width, 0, id);
        return new SectionLayoutView.CellInfo(id, type, item, x, y, x + size[0], y + size[1]);
    }

    @Override
    public SectionLayoutView.CellInfo createBottomBorder(Item item, int x, int y, int width, String id) {
        int type = ViewType.TYPE_BORDER_HORIZONTAL.ordinal();
        int[] size = measure(item, type, width, 0, id);
        // The suffix keeps the border's id distinct from the id of the item's own cell.
        return new SectionLayoutView.CellInfo(id + "id:bottomborder", type, item, x, y, x + size[0], y + size[1]);
    }

    @Override
    public SectionLayoutView.CellInfo createVerticalBorder(Item item, int x, int y, int width, int height, String id) {
        int type = ViewType.TYPE_BORDER_VERTICAL.ordinal();
        // Measured at borderSizeThin wide instead of the width argument, and at the given height,
        // which makes the height exact.
        int[] size = measure(item, type, this.borderSizeThin, height, id);
        return new SectionLayoutView.CellInfo(id + "id:verticalborder", type, item, x, y, x + size[0], y + size[1]);
    }

    @Override
    public long getItemId(int position) {
        Item item = items.get(position).getData();

        long id = position;

        if (item instanceof HomepageStory) {
            Integer itemHash = getItemHashCode(((HomepageStory)item).getItem());
            if (itemHash != null){
                id = itemHash;
            }
        }
        return id;
    }

    /**
     * Only hash-based ids can be found; comparing intValue checks just the low 32 bits, which
     * matches the int hash stored by getItemId. Anything else gives NO_POSITION.
     */
    int getAdapterPositionByItemId(Long id) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i).getData();
            if (item instanceof HomepageStory) {
                Integer itemHash = getItemHashCode(((HomepageStory)item).getItem());
                if (itemHash != null && itemHash.intValue() == id.intValue()) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    // Builds the cells one at a time on the handler's loop, emitting each completed page with a trailing progress cell.
    private class GridCalcRunnable implements Runnable {
        private final Handler handler;
        private final GridIterator iterator;
        private final Subscriber<? super List<SectionLayoutView.CellInfo>> subscriber;
        private final int viewHeight;
        private final int viewWidth;
        private final List<SectionLayoutView.CellInfo> cells = new ArrayList<>();
        /**
         * While non-null, nothing is emitted until the cell with this id has been built; it is
         * then cleared.
         */
        private String targetCellId;
        /**
         * Number of whole viewport heights covered by the grid at the last check.
         */
        private int pageCount = 0;

        private GridCalcRunnable(
                Handler handler,
                GridIterator iterator,
                Subscriber<? super List<SectionLayoutView.CellInfo>> subscriber,
                int viewWidth,
                int viewHeight,
                String targetCellId) {

            this.handler = handler;
            this.iterator = iterator;
            this.subscriber = subscriber;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;

            this.targetCellId = targetCellId;
        }

        @Override
        public void run() {
            // Unsubscribing ends the repost chain here.
            if (subscriber.isUnsubscribed()) {
                return;
            }

            if (iterator.hasNext()) {
                SectionLayoutView.CellInfo cell = iterator.next();
                cells.add(cell);

                if (targetCellId == null || targetCellId.equals(cell.getId())) {
                    // Integer division, so viewHeight must be non-zero. Example: viewHeight 1000
                    // and bottom 2350 give 2; with pageCount 1 a list is emitted.
                    int currentPageCount = iterator.getBottom() / viewHeight;
                    // With a target, a full viewport must also fit below its top. Example: target
                    // top 1500 and bottom 2350 give 2500 > 2350, so nothing is emitted, yet
                    // pageCount becomes 2 and the target is cleared, so the next list comes once
                    // bottom reaches 3000.
                    if ((pageCount < currentPageCount) &&
                            (targetCellId == null || cell.getTop() + viewHeight <= iterator.getBottom())) {

                        // Copying lets the progress cell be added to the emitted list without
                        // entering the cells still being built.
                        List<SectionLayoutView.CellInfo> loadNextPageCells = new ArrayList<>(cells);
                        loadNextPageCells.add(createProgressCell(iterator.getBottom(), SectionLayoutAdapter.this.width));
                        onNext(loadNextPageCells);
                    }

                    pageCount = currentPageCount;
                    targetCellId = null;
                }

                // One cell per post, so the UI thread can handle other messages between steps.
                handler.post(this);
            } else {
                // The final list has no progress cell. After completion the subscription reports
                // unsubscribed, so isBuildingPage turns false.
                onNext(cells);
                subscriber.onCompleted();
            }
        }

        private boolean onNext(final List<SectionLayoutView.CellInfo> cells) {
            if (subscriber.isUnsubscribed()) {
                return false;
            } else {
                subscriber.onNext(cells);
                return true;
            }
        }
    }

    private Integer getItemHashCode(FeatureItem item) {
        // Concatenates caption, URL, stream URL and YouTube id, where null parts read as "null".
        // Without video it returns null, so callers fall back to the position.
        if (item != null && item.getMedia() != null && item.getMedia().getVideo() != null) {
            return (item.getMedia().getCaption() + item.getMedia().getUrl() + item.getMedia().getVideo().getStreamUrl() + item.getMedia().getVideo().getYouTubeId()).hashCode();
        }
        return null;
    }

    @Override
    public int getVerticalBorderWidth() {
        return this.borderSizeThin;
    }


    private SectionLayoutView.VH createHolder(Context context, ViewGroup parent, int viewType) {
        // viewType must be a valid ordinal, or the array lookup throws. Big-box, story, list-card
        // and story-list-ad types read environment, so it must be set first.
        ViewType type = ViewType.values()[viewType];
        switch (type) {
            case TYPE_AD_LEADERBOARD:
            case TYPE_AD_RIGHT_RAIL:
            case TYPE_AD_FLEX:
                break;
            case TYPE_AD_BIG_BOX:
                Context appContext = context.getApplicationContext();
                SectionApplication sa = appContext instanceof SectionApplication ? (SectionApplication) appContext : null;
                // A context that is not a SectionApplication counts as not suppressing ads; when
                // ads are suppressed the type falls through to the blank holder.
                if (sa == null || !sa.shouldSuppressAds())
                    return new AdBigBoxViewHolder(environment.getAdViewFactory().getAdBigBoxVew(parent));
                break;
            case TYPE_BREAKING:
                return new BreakingNewsViewHolder(inflater.inflate(R.layout.breaking_news_overlay, parent, false));
            case TYPE_LIVE_VIDEO:
                return new LiveVideoViewHolder(inflater.inflate(R.layout.live_video_overlay, parent, false));
            case TYPE_LIVE_VIDEO_BAR:
                return new LiveVideoBarViewHolder(inflater.inflate(R.layout.live_video_overlay, parent, false));
            case TYPE_PROGRESS:
                return new ProgressViewHolder(inflater.inflate(R.layout.grid_progress_item, parent, false));
            case TYPE_HOMEPAGE_STORY:
            case TYPE_STORY:
                return new StoryViewHolder(StoryViewHolder.StoryType.HOMEPAGE, inflater.inflate(R.layout.grid_cell_story, parent, false), environment.getHeadlinesIconProvider());
            case TYPE_BANNER:
                break;
            case TYPE_ELECTIONS_LIVE_IMAGE:
            case TYPE_LIVE_IMAGE:
                return new LiveImageViewHolder(inflater.inflate(R.layout.sf_module_live_elections_map, parent, false));
            case TYPE_LIVE_BLOG_PRIME_TIME:
                return new LiveblogViewHolder(inflater.inflate(R.layout.sf_module_live_blog, parent, false));
            case TYPE_AD_NATIVE:
                break;
            case TYPE_LIST_CARD:
                return new ListCardViewHolder(inflater.inflate(R.layout.sf_list_card, parent, false), environment.getHeadlinesIconProvider());
            case TYPE_BORDER_HORIZONTAL:
                return new BorderViewHolder(inflater.inflate(R.layout.sf_border_item, parent, false), true);
            case TYPE_BORDER_VERTICAL:
                return new BorderViewHolder(inflater.inflate(R.layout.sf_border_item, parent, false), false);
            case TYPE_LABEL:
                return new LabelViewHolder(inflater.inflate(R.layout.grid_cell_label, parent, false));
            case TYPE_DYNAMIC_VIEW:
                break;
            case TYPE_SCOREBOARD:
                break;
            case TYPE_OLYMPICS_MEDALS:
                break;
            case TYPE_AD_STORY_LIST:
                return new StoryListAdViewHolder(environment.getAdViewFactory().getAdStoryListView(parent));
            case TYPE_STORY_LIST_STORY:
                return new StoryViewHolder(StoryViewHolder.StoryType.STORY_LIST, inflater.inflate(R.layout.grid_cell_story, parent, false), environment.getHeadlinesIconProvider());
        }
        // Types that break out of the switch get a bare empty View.
        return new SectionLayoutView.VH(new View(context));
    }

    private int getItemType(Item item) {
        // Null or empty item types map to TYPE_NONE; otherwise the name is normalised first and
        // then looked up.
        if (item == null || TextUtils.isEmpty(item.getItemType())) {
            return ViewType.TYPE_NONE.ordinal();
        }
        return ViewType.findType(correctTypeForTest(item.getItemType())).ordinal();
    }

    @Deprecated
    private String correctTypeForTest(String itemType) {
        // The "card" check runs first. Any type containing "card" becomes the list-card name, and,
        // for example, "ad/leaderboard-foo" becomes "ad/leaderboard-hp".
        if (itemType.contains("card")) {
            return ViewType.TYPE_LIST_CARD.itemTypeName;
        } else if (itemType.contains("ad/leaderboard")) {
            return ViewType.TYPE_AD_LEADERBOARD.itemTypeName;
        }
        return itemType;
    }

    public int getProgressType() {
        return ViewType.TYPE_PROGRESS.ordinal();
    }

    private int[] measure(Item item, int type, int viewWidth, int height, String id) {
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Reuses a pooled holder of the type when there is one, else creates one through
        // createViewHolder, which calls onCreateViewHolder.
        SectionLayoutView.VH vh = (SectionLayoutView.VH) pool.getRecycledView(type);

        if (vh == null) {
            vh = createViewHolder(recyclerView, type);
        }

        try {
            // The holder is bound in init state with the environment and available width, and the
            // width spec is exact.
            vh.setInInitState(true);
            vh.setEnvironment(environment);
            vh.setAvailableWidth(viewWidth);
            vh.bind(item, 0);
            View view = vh.itemView;

            final int layoutWidthSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
            final int layoutHeightSpec = getHeightMeasureSpec(height, view);
            view.measure(layoutWidthSpec, layoutHeightSpec);

            // Returned to the pool before the finally block resets it. At a cap of 0, as for big
            // boxes, the holder is dropped, so each such measurement creates a new one.
            pool.putRecycledView(vh);

            final int measuredWidth = view.getMeasuredWidth();
            // A zero width forces height 0, so blank fallback cells take no space.
            final int measuredHeight = measuredWidth <= 0 ? 0 : view.getMeasuredHeight();
            return new int[]{measuredWidth, measuredHeight};
        } finally {
            vh.unbind();
            vh.setInInitState(false);
            vh.setEnvironment(null);
        }
    }

    private int getHeightMeasureSpec(int height, View view) {
        // An explicit height is exact; otherwise a fixed layout-param height is exact. Negative
        // params, meaning wrap or match, and missing params give 0, which is an UNSPECIFIED spec
        // of size 0.
        if (height != 0) {
            return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null) {
            return 0;
        }

        if (params.height >= 0) {
            return View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            return 0;
        }
    }

    View makePopupView(Feature f) {
        // Builds a standalone view for a Feature outside the list: not in init state and never
        // returned to the pool.
        int viewType = getItemType(f);
        SectionLayoutView.VH vh = onCreateViewHolder(recyclerView, viewType);
        vh.setEnvironment(environment);
        vh.setInInitState(false);
        vh.bind(f, 0);
        return vh.itemView;
    }

    public void releaseViewCacheExtensions() {
        if (adViews != null) {
            // Unbinds each cached big-box holder, then empties the map so the cache extension
            // returns nothing until views are bound again.
            for (int i = 0; i < adViews.size(); i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(adViews.get(adViews.keyAt(i)));
                if (viewHolder instanceof AdBigBoxViewHolder) {
                    ((AdBigBoxViewHolder) viewHolder).unbind();
                }
            }
            adViews.clear();
        }
    }
}
