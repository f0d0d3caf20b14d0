/*
 * Builds a section front as a vertical stack with a popup container above a RecyclerView that
 * shows the page layout. The page model from update(), the screen size from updateScreenSize() and
 * the recycler's measured size from onMeasure() each feed a PublishSubject. combineLatest joins
 * the three, so the adapter gets no model until all three have emitted at least once; after that,
 * it rebuilds whenever the layout or width changes. View holders report clicks and ask for loaders
 * through an Environment, which forwards to whichever listeners are set and skips unset ones.
 * Popups appear unless the PopupTracker has recorded them, and adapter state plus night mode
 * survive through SavedState.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker;
import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BreakingNewsItemPageBuilder;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.PageBuilderExtKt;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.wapocontent.ILoader;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.subjects.PublishSubject;

/**
 * This is the top level section view.
 * Contains a recyler view and a linear layout (popup container).
 * Call set[X]Listener methods to get events from the section items.
 */
@SuppressWarnings("unused")
public class SectionLayoutView extends LinearLayout implements ReadIndicator {
    /**
     * Duration in milliseconds for removePopupView: 300 when the last popup goes, four times that
     * (1200) for any other.
     */
    private static final long DEFAULT_TRANSITION_DURATION = 300;
    private final LinearLayout popupContainer;
    private final RecyclerView recycler;
    private final SectionLayoutAdapter adapter;
    /**
     * Fed by update() and by onRestoreInstanceState(). It is a PublishSubject, so only values sent
     * after the constructor subscribes reach the adapter, and the constructor subscribes before
     * returning.
     */
    private final PublishSubject<PageBuilderAPIResponse> modelData = PublishSubject.create();
    /**
     * Holds the recycler's measured (width, height) from onMeasure(). Pair.equals compares both
     * members, so distinctUntilChanged drops repeated measure passes with the same size.
     */
    private final PublishSubject<Pair<Integer, Integer>> widthUpdates = PublishSubject.create();
    private final PublishSubject<ScreenSize> screenSize = PublishSubject.create();
    private ILoader loader;
    private boolean nightModeEnabled;
    private String liveBlogSvcUrl;
    private AnimatedImageLoader imageLoader;
    private OnArticleClickedListener articleClickListener;
    private OnSaveClickedListener saveClickedListener;
    private OnLabelClickListener labelClickListener;
    private OnBreakingNewsClickedListener breakingNewsClickedListener;
    private OnLiveVideoClickedListener liveVideoClickedListener;
    private PopupCloseClickListener popupCloseClickListener;
    private OnLiveBlogClickListener liveBlogClickListener;
    /**
     * Used as the LifecycleOwner for the read-status observer, so that observer stops when this
     * fragment is destroyed.
     */
    private Fragment _activityContext;
    /**
     * Field initializers run right after the super(...) call in the constructor, so this is
     * non-null by the time createAdapter() passes it to the adapter.
     */
    private Environment environment = new DefaultEnvironment();
    private AdViewFactory adViewFactory;
    // whether the screen size is a phone
    private boolean isPhone = false;
    /**
     * Defaults to a tracker that reports nothing as shown, so every popup displays.
     * setPopupTracker ignores null so this stays non-null.
     */
    private PopupTracker popupTracker = new EmptyPopupTracker();
    /**
     * Rebuilt on every update(). It gives popups ids relative to the current layout, for both the
     * shown check and the close record.
     */
    private ItemIdGenerator itemIdGenerator;
    /**
     * Makes the started-scrolling tracking event fire once per view instance.
     */
    private boolean hasScrolled = false;
    private TrendingBarViewModel trendingBarViewModel;

    /**
     * Last known top state of the list. The trending bar is toggled only when this flips, not on
     * every scroll event.
     */
    boolean isRecyclerAtTop = true;

    /**
     * Delegates to the three-argument constructor, which builds the whole hierarchy.
     */
    public SectionLayoutView(Context context) {
        this(context, null);
        trendingBarViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(TrendingBarViewModel.class);
    }

    public SectionLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        trendingBarViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(TrendingBarViewModel.class);
    }

    /**
     * Child order matters: the popup container is added first so popups sit above the list.
     * recycler must be assigned before createAdapter(), which receives it.
     */
    public SectionLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a ViewModelStoreOwner, or this cast throws ClassCastException. The
        // view model is then shared with others that use the same owner.
        trendingBarViewModel = new ViewModelProvider( (ViewModelStoreOwner) context).get(TrendingBarViewModel.class);
        // A transition exists only if one was configured, for example through
        // animateLayoutChanges. Enabling CHANGING animates the list shifting when the popup
        // container changes height.
        if (getLayoutTransition() != null) {
            getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        setOrientation(VERTICAL);
        setWeightSum(1);

        // Wraps its content so it takes only the popups' height. Its own LayoutTransition animates
        // popups being added and removed.
        popupContainer = new LinearLayout(context);
        popupContainer.setOrientation(VERTICAL);
        popupContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        popupContainer.setLayoutTransition(new LayoutTransition());
        addView(popupContainer);

        recycler = new RecyclerView(context);
        recycler.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A fixed id with saving enabled lets the RecyclerView save and restore its own state
        // through the normal view hierarchy pass.
        recycler.setSaveEnabled(true);
        recycler.setId(com.lorvalor.android.sections.R.id.section_layout_recycler);
        addView(recycler);
        // createAdapter() is overridable, and an override runs here, before a subclass's own
        // fields are initialized.
        adapter = createAdapter();
        recycler.setAdapter(adapter);

        // The bottom navigation height goes to the layout manager, presumably so the last items
        // are not hidden behind that bar.
        final int bottomNavHeight = context.getResources().getDimensionPixelOffset(com.evrerel.view.R.dimen.bottom_stub_height);

        final SectionLayoutManager layoutManager = new SectionLayoutManager(recycler, bottomNavHeight);
        recycler.setLayoutManager(layoutManager);

        // Shows the trending bar at start, matching isRecyclerAtTop starting as true.
        trendingBarViewModel.hideTrendingBar(false);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // For example, scrolling down from the top (flag true, manager not at top) hides
                // the bar, and returning to the top (flag false, at top) shows it again. Scrolling
                // that stays on one side changes nothing.
                if (!isRecyclerAtTop && layoutManager.isAtTop()) {
                    trendingBarViewModel.hideTrendingBar(false);
                } else if (isRecyclerAtTop && !layoutManager.isAtTop()) {
                    trendingBarViewModel.hideTrendingBar(true);
                }

                isRecyclerAtTop = layoutManager.isAtTop();
            }

            @Override
            public synchronized void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any first scroll state change, such as starting a drag, records the tracking
                // event once, guarded by hasScrolled.
                if(!hasScrolled) {
                    environment.getTracker().trackSectionStartedScrolling();
                    hasScrolled = true;
                }
            }

            private final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = recycler.getContext();
                    Context applicationContext = context.getApplicationContext();
                }
            };
        });
        recycler.onScrolled(0,0);


        // Each source keeps its latest value, so a change in any one of them re-emits with the
        // other two current values. distinctUntilChanged on screen size and dimensions stops
        // identical repeats from re-triggering.
        Observable.combineLatest(modelData, screenSize.distinctUntilChanged(), widthUpdates.distinctUntilChanged(),
                new Func3<PageBuilderAPIResponse, ScreenSize, Pair<Integer, Integer>, Trio>() {
                    @Override
                    public Trio call(PageBuilderAPIResponse layout, ScreenSize screenSize, Pair<Integer, Integer> whPair) {
                        return new Trio(layout, screenSize, whPair.first, whPair.second);
                    }
                })
                .filter(new Func1<Trio, Boolean>() {
                    @Override
                    public Boolean call(Trio trio) {
                        // Passes when the layout is new or either side is null, or when the width
                        // changed. A change in height or screen size alone at the same layout and
                        // width is dropped. For example, the same layout re-sent at width 1080 is
                        // dropped, but a rotation to 1920 rebuilds.
                        return !equalsInternal(trio.layout, adapter.getLayout()) ||
                                trio.width != adapter.getWidth();
                    }
                })
                .subscribe(new Action1<Trio>() {
                    @Override
                    public void call(Trio trio) {
                        // The layout is equal only when this was a width change, so the layout
                        // manager's scroll state is carried over and the position survives the
                        // reflow. A new layout gets null and starts fresh.
                        SectionLayoutManager.SavedState state = equalsInternal(trio.layout, adapter.getLayout()) ? layoutManager.getSavedState() : null;
                        adapter.updateModel(trio.layout, trio.screenSize, trio.width, trio.height, isPhone, state);
                    }
                });
    }

    public void setActivityContext(Fragment activityContext) {
        this._activityContext = activityContext;
        // The observer fires on any read-status change and rebinds every item so read styling
        // updates.
        ArticleReadStatusUtilsKt.getReadStatusUpdateMutableLiveData().observe(_activityContext, articleId -> {
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Releases the adapter's cached views, then detaches the adapter so the recycler lets go of
     * its holders.
     */
    public void recycleViews() {
        adapter.releaseViewCacheExtensions();
        recycler.setAdapter(null);
    }

    /**
     * @param loader              - content loader
     * @param imageLoader         - image loader
     * @param liveBlogSvcUrl      - url of the live blog service
     * @param adViewFactory       - constructs ad view objects for different ad types
     */
    public void configure(ILoader loader, AnimatedImageLoader imageLoader, String liveBlogSvcUrl,
                          AdViewFactory adViewFactory) {
        this.imageLoader = imageLoader;
        this.liveBlogSvcUrl = liveBlogSvcUrl;
        this.loader = loader;
        // A null factory is replaced with one that yields empty, no-op ad views, so the
        // Environment never hands out a null factory after configure().
        this.adViewFactory = (adViewFactory == null) ? new DefaultAdViewFactory() : adViewFactory;
    }

    private Animator getAnimator() {

        return ObjectAnimator.ofFloat(popupContainer, "scaleY", 0);
    }

    public PopupTracker getPopupTracker() {
        return this.popupTracker;
    }

    public void setPopupTracker(@Nullable PopupTracker popupTracker) {
        if (popupTracker != null) {
            this.popupTracker = popupTracker;
        }
    }

    public interface OnArticleClickedListener {
        void onArticleClicked(String url, LinkType urlType, String parentUrl, LinkType parentUrlType, String articleId, boolean isLocked);
    }

    /**
     * Passing null is allowed: DefaultEnvironment checks each listener for null and drops the
     * event when it is unset.
     */
    public void setOnArticleClickedListener(@Nullable OnArticleClickedListener listener) {
        articleClickListener = listener;
    }

    public interface OnSaveClickedListener {
        void onSaveClicked(String articleId);

        boolean isArticleSaved(String articleId);
    }

    public void setOnSaveClickedListener(OnSaveClickedListener listener) {
        saveClickedListener = listener;
    }

    public interface OnBreakingNewsClickedListener {
        void onBreakingNewsClicked(Item item, String url);
    }

    public void setOnBreakingNewsClickedListener(OnBreakingNewsClickedListener listener) {
        breakingNewsClickedListener = listener;
    }

    public interface OnLiveVideoClickedListener {
        void onLiveVideoClicked(Item item, String url);
    }

    public interface OnLabelClickListener {
        void onLabelClicked(String labelText);
    }

    public void setOnLiveVideoClickedListener(OnLiveVideoClickedListener listener) {
        liveVideoClickedListener = listener;
    }

    public interface PopupCloseClickListener {
        void onPopupCloseClicked(Item item);
    }

    public interface WebClickListener {
        void onWebClicked(String url);
    }

    public void setWebClickListener(WebClickListener webClickListener) {
        this.webClickListener = webClickListener;
    }

    private WebClickListener webClickListener;

    public interface OnLiveBlogClickListener {
        void onLiveBlogClicked(String liveBlogUrl);
    }

    public void setPopupCloseClickListener(PopupCloseClickListener listener) {
        popupCloseClickListener = listener;
    }

    public void setOnLiveBlogClickListener(OnLiveBlogClickListener listener) {
        liveBlogClickListener = listener;
    }

    public void setLabelClickListener(OnLabelClickListener listener) {
        labelClickListener = listener;
    }

    private Boolean equalsInternal(Object first, Object second) {
        // A null on either side counts as not equal, so the first layout always counts as a
        // change.
        return first != null && second != null && first.equals(second);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super.onMeasure, so the recycler's measured size is current. This is the only
        // source of width for the model.
        widthUpdates.onNext(new Pair<>(recycler.getMeasuredWidth(), recycler.getMeasuredHeight()));
    }

    public void update(PageBuilderAPIResponse layout) {
        // Sent first. If the screen size and dimensions are already known, the adapter rebuilds
        // synchronously inside this call.
        modelData.onNext(layout);
        this.itemIdGenerator = new ItemIdGenerator(layout);
        List<Feature> popups = PageBuilderExtKt.findPopup(layout);

        // Popups are rebuilt from scratch on each update. Only those the tracker has not recorded
        // for this layout are added, and each is tagged with its Feature so removePopupView can
        // find it with equals.
        popupContainer.removeAllViews();
        for (Feature popup : popups) {
            String popupId = this.itemIdGenerator.getItemId(popup);
            if (!popupTracker.isPopupShown(layout, popupId)) {
                View popupView = makePopupView(popup);
                popupView.setTag(popup);
                popupContainer.addView(popupView);
            }
        }
    }

    public void scrollTo(int index){
        recycler.scrollToPosition(index);
    }

    public void updateScreenSize(ScreenSize screenSize, boolean isPhone) {
        this.screenSize.onNext(screenSize);
        this.isPhone = isPhone;
    }

    /**
     * Rebinds all items so save indicators reflect the listener's current answers.
     */
    public void updateSavedState() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stores the parent's state together with the adapter's bundle and night mode, so
        // onRestoreInstanceState can unwrap all three.
        return new SavedState(super.onSaveInstanceState(),
                adapter.getState(),
                nightModeEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not this class's own type is handed to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.parentStates);
        adapter.restoreState(savedState.adapterState);
        // Re-sending the restored layout gives combineLatest a layout value again. Because it now
        // equals the adapter's layout, it reaches the adapter only if the width then differs from
        // the adapter's.
        if (adapter.getLayout() != null) {
            modelData.onNext(adapter.getLayout());
        }
        // Has no effect if the restored value equals the current one, because of the early return
        // in setNightModeEnabled.
        setNightModeEnabled(savedState.nightModeEnabled);
    }

    private View makePopupView(Feature popup) {
        return adapter.makePopupView(popup);
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        recycler.setRecycledViewPool(pool);
        // The pool may be shared with other lists, so the adapter adjusts its per-type limits
        // after attaching it.
        adapter.updateViewPoolLimits(pool);
    }

    public void setNightModeEnabled(boolean nightModeEnabled) {
        // Returning early means the background and rebind happen only on a real change. Starting
        // from false, passing false does nothing.
        if (this.nightModeEnabled == nightModeEnabled) {
            return;
        }
        this.nightModeEnabled = nightModeEnabled;
        if (nightModeEnabled) {
            setBackgroundColor(ContextCompat.getColor(getContext(), com.lorvalor.android.sections.R.color.background_black));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), com.lorvalor.android.sections.R.color.section_front_background));
        }
        // Rebinds every item so holders re-read isNightModeEnabled() through the Environment.
        adapter.notifyDataSetChanged();
    }

    public boolean isNightModeEnabled() {
        return this.nightModeEnabled;
    }

    protected SectionLayoutAdapter createAdapter() {
        return new SectionLayoutAdapter(recycler, environment);
    }

    private void removePopupView(Item popup) {
        // Closing a breaking-news item also tells the shared view model to hide the breaking bar.
        if (popup instanceof BreakingNewsItemPageBuilder) {
            trendingBarViewModel.postBreakingBarVisibility(false);
        }
        int i = 0;
        // Finds the first child whose tag equals the item, removes only that child, and stops. If
        // nothing matches, nothing is removed.
        for (int count = popupContainer.getChildCount(); i < count; i++) {
            View child = popupContainer.getChildAt(i);
            Object tag = child.getTag();
            if (popup.equals(tag)) {
                if (getLayoutTransition() != null) {
                    // The duration is set on this view's transition, which animates the list
                    // moving up. With three popups, removing index 2 uses 300 ms and removing
                    // index 0 or 1 uses 1200 ms.
                    if (i == count - 1) {
                        getLayoutTransition().setDuration(DEFAULT_TRANSITION_DURATION);
                    } else {
                        getLayoutTransition().setDuration(DEFAULT_TRANSITION_DURATION * 4);
                    }
                }
                popupContainer.removeView(child);
                return;
            }
        }
    }


    /**
     * Parcel layout is parent state, then adapter bundle, then night mode as an int. The reading
     * constructor must consume them in that same order.
     */
    public static class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public final Parcelable parentStates;
        public final Bundle adapterState;
        public final boolean nightModeEnabled;

        private SavedState(Parcel source) {
            // The class loader is taken from RecyclerView.SavedState so nested parcelables in the
            // parent state and bundle can be recreated.
            ClassLoader classLoader = RecyclerView.SavedState.class.getClassLoader();
            this.parentStates = source.readParcelable(classLoader);
            this.adapterState = source.readBundle(classLoader);
            // Stored as 1 or 0 by writeToParcel and read back as true for any nonzero value.
            this.nightModeEnabled = source.readInt() != 0;
        }

        public SavedState(Parcelable states, Bundle adapterState, boolean nightModeEnabled) {
            this.parentStates = states;
            this.adapterState = adapterState;
            this.nightModeEnabled = nightModeEnabled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.parentStates, flags);
            dest.writeBundle(this.adapterState);
            dest.writeInt(nightModeEnabled ? 1 : 0);
        }
    }

    @Override
    public void readArticle(String articleId) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Never records anything, so a closed popup appears again on the next update().
     */
    public static class EmptyPopupTracker implements PopupTracker {

        @Override
        public boolean isPopupShown(PageBuilderAPIResponse layout, String id) {
            return false;
        }

        @Override
        public void setPopupShown(PageBuilderAPIResponse layout, String id) {
        }
    }
    /**
     * The contract the view uses to push a model into an adapter and to save and restore it.
     * updateModel receives the dimensions and the optional layout manager state chosen by the
     * stream in the constructor.
     */
    public static abstract class Adapter extends RecyclerView.Adapter<VH> {
        protected abstract void setItems(List<CellInfo> items);

        protected abstract PageBuilderAPIResponse getLayout();

        protected abstract void setLayout(PageBuilderAPIResponse layout);

        public abstract List<CellInfo> getAllItems();

        abstract int getHeight();

        abstract void setHeight(int height);

        abstract int getWidth();

        abstract void setWidth(int width);

        public abstract boolean getMaxHeight();

        public abstract boolean isBuildingPage();

        public abstract Bundle getState();

        public abstract void restoreState(Bundle state);
        public abstract void updateModel(PageBuilderAPIResponse layout, ScreenSize screenSize, int width, int height, boolean isPhone, SectionLayoutManager.SavedState savedState);
    }

    /**
     * Carries one joined emission from combineLatest. Height is passed on to the adapter, but the
     * filter compares only width.
     */
    private static class Trio {
        public final PageBuilderAPIResponse layout;
        public final ScreenSize screenSize;
        public final int width;
        public final int height;

        private Trio(PageBuilderAPIResponse layout, ScreenSize screenSize, int width, int height) {
            this.layout = layout;
            this.screenSize = screenSize;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Describes one placed cell by its edges, with width = right - left and height = bottom - top.
     * For example, left 0 and right 540 give width 540. The data Item is the object handed to the
     * holder's bind.
     */
    public static class CellInfo implements Serializable {
        private final int type;
        private final Item data;
        private final String id;
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;

        /**
         * Mutable public flags, unlike the final geometry, so they can be set after construction.
         */
        public boolean alignWithParentTop;
        public boolean alignWithParentBottom;

        public CellInfo(String id, int cellType, Item data, int left, int top, int right, int bottom) {
            this.id = id;
            this.type = cellType;
            this.data = data;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public Item getData() {
            return data;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }

        public int getWidth() {
            return right - left;
        }

        public int getHeight() {
            return bottom - top;
        }

        @Override
        public String toString() {
            // Locale.US keeps the numbers in ASCII digits whatever the device locale.
            return String.format(Locale.US, "rect: (%d, %d, %d, %d), type: %d, id: %s",
                    left, top, right, bottom, type, id);
        }
    }


    /**
     * The base holder. The final bind(CellInfo, int) stores the cell before calling the
     * overridable bind(Item, int), so subclasses can read cellInfo during binding.
     */
    public static class VH extends RecyclerView.ViewHolder {

        protected CellInfo cellInfo;

        /**
         * Volatile, so a value written by one thread is seen by another that calls
         * isInInitState().
         */
        private volatile boolean inInitState;
        private Environment environment;

        protected int availableWidth;

        protected VH(View itemView) {
            super(itemView);
        }

        final void bind(CellInfo cellInfo, int availableWidth) {
            this.cellInfo = cellInfo;
            bind(cellInfo.getData(), availableWidth);
        }

        public void setAvailableWidth(int availableWidth) {
            this.availableWidth = availableWidth;
        }

        protected final boolean isInInitState() {
            return this.inInitState;
        }

        final void setInInitState(boolean inInitState) {
            this.inInitState = inInitState;
        }

        final void setEnvironment(Environment environment) {
            this.environment = environment;
        }

        protected Environment getEnvironment() {
            return environment;
        }

        protected void bind(Item item, int availableWidth) {
        }

        protected void unbind() {
        }
    }

    /**
     * The callbacks and shared services that holders reach through getEnvironment(). The view's
     * own implementation forwards to its listeners and fields.
     */
    public interface Environment {
        void onSaveClicked(String articleId);

        boolean isArticleSaved(String articleId);

        void onLabelClicked(String labelText, String feedUrl);

        void onArticleClicked(String url, LinkType urlType, String parentUrl, LinkType parentUrlType, String articleId, boolean isLocked);

        AnimatedImageLoader getImageLoader();

        AdViewFactory getAdViewFactory();

        ILoader getLoader();

        void onPopupClicked(Item item);

        void onBreakingNewsClicked(Item item, String articleid);

        void onLiveVideoClicked(Item item, String articleid);

        void onLiveBlogClicked(String articleId);

        boolean isNightModeEnabled();

        String getLiveBlogServiceURL();

        boolean isPhone();

        SectionsTracker getTracker();

        HeadlinesIcon getHeadlinesIconProvider();

        SectionLayoutView getRootView();

        void onWebClicked(String url);
    }

    /**
     * An inner, non-static class, so it reads the outer view's listeners and fields when each call
     * happens. Listeners set after construction are seen.
     */
    private class DefaultEnvironment implements SectionLayoutView.Environment {
       private HeadlinesIcon headlinesIconProvider = new HeadlinesIconProvider();
        @Override
        public void onSaveClicked(String articleId) {
            if (saveClickedListener != null) {
                saveClickedListener.onSaveClicked(articleId);
            }
        }

        @Override
        public boolean isArticleSaved(String articleId) {
            if (saveClickedListener != null) {
                return saveClickedListener.isArticleSaved(articleId);
            }
            return false;
        }

        @Override
        public void onLabelClicked(String labelText, String feedUrl) {
            if (labelClickListener != null) {
                // An empty or null label falls back to the feed URL. A label "" with feed "x"
                // sends "x" to the listener.
                labelText = TextUtils.isEmpty(labelText) ? feedUrl : labelText;
                labelClickListener.onLabelClicked(labelText);
            }
        }

        @Override
        public void onArticleClicked(String url, LinkType urlType, String parentUrl, LinkType parentUrlType, String articleId, boolean isLocked) {
            if (articleClickListener != null) {
                articleClickListener.onArticleClicked(url, urlType, parentUrl, parentUrlType, articleId, isLocked);
            }
        }

        @Override
        public AnimatedImageLoader getImageLoader() {
            return imageLoader;
        }

        @Override
        public AdViewFactory getAdViewFactory() {
            return adViewFactory;
        }

        @Override
        public ILoader getLoader() {
            return loader;
        }

        @Override
        public void onPopupClicked(Item item) {
            // Order: the view is removed, the popup is recorded against the current layout and its
            // id so the next update() with that layout skips it, and then the listener is told.
            removePopupView(item);
            if (popupTracker != null) {
                popupTracker.setPopupShown(itemIdGenerator.getLayout(), itemIdGenerator.getItemId(item));
            }
            if (popupCloseClickListener != null) {
                popupCloseClickListener.onPopupCloseClicked(item);
            }
        }

        @Override
        public void onBreakingNewsClicked(Item item, String articleId) {
            if (breakingNewsClickedListener != null) {
                breakingNewsClickedListener.onBreakingNewsClicked(item, articleId);
            }
        }

        @Override
        public void onLiveVideoClicked(Item item, String articleId) {
            if (liveVideoClickedListener != null) {
                liveVideoClickedListener.onLiveVideoClicked(item, articleId);
            }
        }

        @Override
        public void onLiveBlogClicked(String liveBlogUrl) {
            if (liveBlogClickListener != null) {
                liveBlogClickListener.onLiveBlogClicked(liveBlogUrl);
            }
        }

        @Override
        public boolean isNightModeEnabled() {
            return nightModeEnabled;
        }

        @Override
        public String getLiveBlogServiceURL() {
            return liveBlogSvcUrl;
        }

        @Override
        public boolean isPhone() {
            return isPhone;
        }

        @Override
        public SectionsTracker getTracker() {
            // Looks up the tracker on every call, using this view's context.
            return SectionTrackerFactory.get(getContext());
        }

        @Override
        public HeadlinesIcon getHeadlinesIconProvider() {
            return this.headlinesIconProvider;
        }

        @Override
        public SectionLayoutView getRootView() {
            return SectionLayoutView.this;
        }

        @Override
        public void onWebClicked(String webUrl) {
            final Context context = getContext();
            // A web click listener takes precedence. Otherwise a SectionActivity context opens the
            // URL itself, and any other context ignores the click.
            if (webClickListener != null) {
                webClickListener.onWebClicked(webUrl);
                return;
            }
            if (context instanceof SectionActivity) {
                ((SectionActivity) context).openWeb(webUrl);
            }
        }
    }

    /**
     * Only the subscriber-only label string maps to an icon. Any other name, including empty or
     * null, yields null.
     */
    private static class HeadlinesIconProvider implements HeadlinesIcon {

        @Override
        public Drawable getIcon(Context context, String iconName, float scale) {
            if(!TextUtils.isEmpty(iconName) &&
                    iconName.equals(context.getString(com.lorvalor.android.sections.R.string.subscriber_only)))
                return getIcon(context, HeadlinesIconType.SUBSCRIBER_ONLY , scale);
            return null;
        }

        private Drawable getIcon(Context context, HeadlinesIconType iconType, float scale) {
            Drawable icon = null;
            if(iconType == HeadlinesIconType.SUBSCRIBER_ONLY) {
                icon = context.getResources().getDrawable(com.evrerel.view.R.drawable.subscriber_only_icon, null);
                // Bounds scale the intrinsic size and truncate to int. A 33 px icon at scale 0.5
                // gets 16 px, and at scale 1 keeps 33.
                icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * scale), (int) (icon.getIntrinsicHeight() * scale));
            }
            return icon;
        }

    }
    /**
     * A do-nothing ad view used when no real ad factory is configured. It binds nothing and
     * returns itself as its view.
     */
    private static class EmptyAdView extends View implements AdView {
        public EmptyAdView(Context context) {
            super(context);
        }

        @Override
        public void bind(BaseFeatureItem feature, boolean showComponentAd, boolean needTouchEvents, boolean showOverlay) {
        }

        @Override
        public void unbind() {
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void setAdViewListener(AdViewListener adViewListener) {

        }
    }

    /**
     * Both ad kinds get a fresh empty view created from the parent's context.
     */
    private static class DefaultAdViewFactory implements AdViewFactory {

        @Override
        public AdView getAdBigBoxVew(ViewGroup parent) {
            return getEmptyView(parent);
        }

        @Override
        public AdView getAdStoryListView(ViewGroup parent) {
            return getEmptyView(parent);
        }

        private AdView getEmptyView(ViewGroup parent) {
            return new EmptyAdView(parent.getContext());
        }
    }
}
