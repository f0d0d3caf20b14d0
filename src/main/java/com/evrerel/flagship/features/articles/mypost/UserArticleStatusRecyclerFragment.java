/*
 * Abstract fragment that lists the user's articles for one status type, chosen by the subclass, in
 * a RecyclerView. It lets rows be swiped away with a five-second undo window before the removal is
 * saved. onCreateView builds the views, the adapter and the swipe handler, and onResume loads the
 * items and follows night mode. A swipe marks rows as pending, shows an undo snackbar and restarts
 * a timer; when that timer's subscription ends with both block flags cleared, the snackbar is
 * dismissed and the pending rows are written back through the ArticleManager. onPause releases
 * every subscription and stores the first fully visible row in SharedPreferences, and the next
 * data load scrolls back to it.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleManagerProvider;
import com.evrerel.flagship.features.articles.BaseArticleFragment;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Subclasses supply the empty-state texts, the section name used when opening articles, and the
 * status type that selects both the data and the scroll-position key.
 */
abstract public class UserArticleStatusRecyclerFragment extends BaseArticleFragment {
    private static final String TAG = UserArticleStatusRecyclerFragment.class.getName();

    private RecyclerView rv;
    private TextView emptyListDescription;
    private TextView emptyListTitle;
    private View emptyListView;
    private View root;
    private Snackbar snackbar;
    private UserArticleStatusAdapter adapter;
    /**
     * When true, ending the undo timer does not save pending removals; notifyUserPendingRemoval
     * and the undo action set it before cancelling the timer so that only the intended path saves.
     */
    private boolean shouldBlockRemoval;
    /**
     * When true, ending the undo timer leaves the snackbar on screen, so a timer restarted by
     * another swipe keeps the same snackbar visible.
     */
    private boolean shouldBlockDismiss;
    private Subscription dataSub;
    /**
     * Subscription to the undo timer; ending it, by completion or unsubscribe, runs the
     * dismiss-and-save hook built in notifyUserPendingRemoval.
     */
    private Subscription snackbarSub;
    /**
     * Article URLs in the same order as the adapter items, so a clicked adapter position also
     * indexes this list when articles are opened.
     */
    private ArrayList<String> urls;
    private Subscription nightModeSub;

    /**
     * Fails fast at attach time because initAdapter casts the host activity to ImageLoaderProvider
     * to get the image loader.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ImageLoaderProvider)) {
            throw new IllegalStateException(
                    String.format(Locale.US, "Activity %s must implement %s interface to host this fragment", activity.getClass(), ImageLoaderProvider.class));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_abstract_recycler, container, false);

        rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(initAdapter());

        emptyListView = root.findViewById(R.id.empty_list_container);
        emptyListTitle = (TextView) root.findViewById(R.id.empty_list_title);
        emptyListTitle.setText(getEmptyListTitle());
        emptyListDescription = (TextView) root.findViewById(R.id.empty_list_text);
        emptyListDescription.setText(getEmptyListDescription());

        urls = new ArrayList<>();

        initOnTouchHelper();

        return root;
    }

    @Override
    public void onPause() {
        // Subscriptions are released before super.onPause so no callback touches views after
        // pausing; releasing the undo timer here lets its unsubscribe hook save removals that are
        // still pending.
        Utils.unsubscribe(nightModeSub, dataSub, snackbarSub);
        super.onPause();
        saveScrollingPosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is reloaded on every resume, so items changed elsewhere while paused show up here.
        initData();

        // The cast to NightModeProvider sits inside the try, so a host without it only logs an
        // error and keeps the default colours.
        try {

            nightModeSub = ((NightModeProvider) getActivity()).getNightModeManager()
                    .getNightModeStatus()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean nightMode) {
                            adapter.setNightMode(nightMode);

                            // Night mode switches the root background to black and the empty-state
                            // texts to the night label colour; day mode uses the section
                            // background and black text.
                            int background = nightMode ? R.color.background_black : R.color.section_front_background;
                            root.setBackgroundColor(ContextCompat.getColor(getContext(), background));

                            int saveArticlesLabelColor = nightMode ? R.color.saved_articles_label_color_night : R.color.black;
                            emptyListTitle.setTextColor(ContextCompat.getColor(getContext(), saveArticlesLabelColor));
                            emptyListDescription.setTextColor(ContextCompat.getColor(getContext(), saveArticlesLabelColor));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            Log.e(TAG, "Night mode error", error);
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "Night mode provider error", e);
        }
    }

    abstract String getEmptyListTitle();

    abstract String getEmptyListDescription();

    abstract String getSectionName();

    abstract UserArticleStatus.Type getUserArticleStatusType();

    /**
     * Returns null while the activity is missing or finishing, which leaves the RecyclerView
     * without an adapter.
     */
    private UserArticleStatusAdapter initAdapter() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        ImageLoaderProvider imageLoaderProvider = (ImageLoaderProvider) activity;

        adapter = new UserArticleStatusAdapter(imageLoaderProvider.getImageLoader(), getActivity());
        adapter.setClickListener(new AbstractAdapter.ClickListener() {
            @Override
            public void onClick(final int position) {
                // Opening the articles passes the whole URL list plus the position, so the opened
                // view can page through every listed article starting at the tapped one.
                if (!urls.isEmpty()) {
                    articleManagerProvider.openArticles(getSectionName(), urls, position);
                } else {
                    Log.d(TAG, "No urls are present.");
                }
            }
        });

        return adapter;
    }

    private void initOnTouchHelper() {

        // Swipes in either horizontal direction remove a row, and dragging is disabled by the zero
        // drag flags and by onMove returning false.
        ItemTouchHelper.SimpleCallback itemDragHelper = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int swipeDir) {
                int position = viewHolder.getAdapterPosition();

                // A holder whose adapter position is not known, for example one already leaving
                // the layout, is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                adapter.pendingRemoval(position);

                // The snackbar and timer start only if the adapter actually recorded a pending
                // removal.
                if (adapter.getNumPendingRemoval() > 0) {
                    notifyUserPendingRemoval();
                    toggleEmptyListView();
                }
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(itemDragHelper);
        mItemTouchHelper.attachToRecyclerView(rv);
    }

    /**
     * Loads the items for this status type from the first non-null ArticleManager; take(1) stops
     * later managers from reloading the list.
     */
    private void initData() {
        getActivity();

        dataSub = getArticleManager()
                .filter(new Func1<ArticleManager, Boolean>() {
                    @Override
                    public Boolean call(ArticleManager articleManager) {
                        return articleManager != null;
                    }
                })
                .take(1)
                .flatMap(new Func1<ArticleManager, Observable<List<UserArticleStatus>>>() {
                    @Override
                    public Observable<List<UserArticleStatus>> call(final ArticleManager articleManager) {
                        return articleManager.getUserArticlesByStatusType(getUserArticleStatusType());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<UserArticleStatus>>>() {
                    @Override
                    public Observable<? extends List<UserArticleStatus>> call(final Throwable throwable) {
                        Log.e(TAG, "Data initialization error", throwable);
                        return Observable.just(Collections.<UserArticleStatus>emptyList());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserArticleStatus>>() {
                    @Override
                    public void call(final List<UserArticleStatus> articles) {
                        // Results that arrive after the fragment has left its activity are
                        // dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        // The URL list is rebuilt in the order the adapter receives the items,
                        // keeping click positions aligned with it.
                        urls.clear();
                        for (UserArticleStatus article : articles) {
                            urls.add(article.getArticleUrl());
                        }

                        adapter.setItems(articles);
                        adapter.notifyDataSetChanged();

                        toggleEmptyListView();

                        // Scrolling runs after the items are set, because the saved position is
                        // only applied when the adapter has rows.
                        scrollToSavedPosition();
                    }
                });
    }


    /**
     * Creates the undo snackbar once; while one exists the call returns at once, and onDismissed
     * clears the field so the next swipe builds a new one.
     */
    private void initSnackbar() {
        if (snackbar != null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        View viewParent = null;
        // The snackbar is anchored to the fragment view's parent; without a parent the method logs
        // and leaves the snackbar null.
        if (getView() != null && getView().getParent() instanceof View) {
            viewParent = (View) getView().getParent();
        }

        if (viewParent == null) {
            Log.wtf(TAG, "View parent is null");
            return;
        }

        snackbar = Snackbar.make(viewParent, "", Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo sets removal blocked and dismissal allowed before cancelling the
                        // timer, so the unsubscribe hook hides the snackbar but saves nothing; the
                        // pending rows are then restored.
                        shouldBlockRemoval = true;
                        shouldBlockDismiss = false;
                        Utils.unsubscribe(snackbarSub);
                        adapter.restoreAllPending();
                        toggleEmptyListView();
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(final Snackbar snackbar, final int event) {
                        super.onDismissed(snackbar, event);
                        UserArticleStatusRecyclerFragment.this.snackbar = null;
                    }
                });

        View snackView = snackbar.getView();

        // The cast assumes the snackbar sits in a CoordinatorLayout; the params stretch it full
        // width at the bottom.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        snackView.setLayoutParams(params);

        snackView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialog_blue_bg));

        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Each swipe restarts the five-second window. Both flags are set before the old timer is
     * cancelled, so its unsubscribe hook neither hides the snackbar nor saves; the new timer's
     * subscribe hook then clears both flags. Two swipes within five seconds therefore show "2
     * Removed" and save both rows together once the second timer ends.
     */
    private void notifyUserPendingRemoval() {
        initSnackbar();

        shouldBlockRemoval = true;
        shouldBlockDismiss = true;

        Utils.unsubscribe(snackbarSub);

        snackbarSub = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // On completion the timer's own subscription is released, which runs the
                        // unsubscribe hook with both flags cleared and so dismisses and saves.
                        Utils.unsubscribe(snackbarSub);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        snackbar.setText(String.format(Locale.US, "%d Removed", adapter.getNumPendingRemoval()));
                        if (!snackbar.isShown()) {
                            snackbar.show();
                        }
                        shouldBlockRemoval = false;
                        shouldBlockDismiss = false;
                    }
                })
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (!shouldBlockDismiss && snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                        // Commits against the first non-null ArticleManager, clearing this status
                        // type for the removed items' URLs. Failures are logged and reported to the user.
                        if (!shouldBlockRemoval && adapter.getNumPendingRemoval() > 0) {
                            // Removal sets the status flag to false for the URLs of every removed
                            // row, with the type this fragment shows.
                            getArticleManager()
                                    .filter(new Func1<ArticleManager, Boolean>() {
                                        @Override
                                        public Boolean call(ArticleManager articleManager) {
                                            return articleManager != null;
                                        }
                                    })
                                    .take(1)
                                    .flatMap(new Func1<ArticleManager, Observable<Void>>() {
                                        @Override
                                        public Observable<Void> call(final ArticleManager articleManager) {
                                            List<UserArticleStatus> removedItems = adapter.getRemovedItems();
                                            return articleManager.setUserArticleStatus(false, getArticleUrls(removedItems), getUserArticleStatusType());
                                        }
                                    })
                                    .take(1)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Void>() {
                                        @Override
                                        public void onCompleted() {
                                            Log.d(TAG, "onCompleted() called");
                                        }

                                        @Override
                                        public void onError(final Throwable e) {
                                            Log.e(TAG, "Removing user article status failed", e);
                                            // The failure toast is skipped when the fragment is no
                                            // longer attached to an activity.
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), "Removal failed", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onNext(final Void aVoid) {
                                            Log.d(TAG, "onNext() called");
                                        }
                                    });
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Pending rows are subtracted from the adapter count, so a list of three rows with all three
     * pending counts as 0 and shows the empty view.
     */
    private void toggleEmptyListView() {
        int articlesCount = adapter.getItemCount() - adapter.getNumPendingRemoval();
        boolean isEmpty = articlesCount == 0;

        emptyListView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        rv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // When the list becomes empty the host's toolbars are shown, but only if the host provides
        // ArticleManagerProvider and is not finishing.
        if (isEmpty && getActivity() instanceof ArticleManagerProvider && !getActivity().isFinishing()) {
            ((ArticleManagerProvider) getActivity()).showToolbars();
        }
    }

    /**
     * Maps the given rows to their article URLs in the same order; an empty input gives an empty
     * list.
     */
    public static List<String> getArticleUrls(final List<UserArticleStatus> removedItems) {
        List<String> ret = new ArrayList<>();
        for (UserArticleStatus item : removedItems) {
            ret.add(item.getArticleUrl());
        }
        return ret;
    }

    /**
     * Failures while reading preferences or scrolling are caught and logged, so a bad saved value
     * never breaks loading the list.
     */
    private void scrollToSavedPosition() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("RecyclerViewPrefs", Context.MODE_PRIVATE);
            // Defaults to 0 when nothing was saved. The key is specific to this status type.
            int scrollPosition = prefs.getInt(getScrollPositionKey(), 0);

            // The scroll is skipped while the adapter is missing or has no rows.
            if (rv.getLayoutManager() != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0) {
                rv.getLayoutManager().scrollToPosition(scrollPosition);
            }
        } catch (Exception e) {
            Log.e(TAG, "Retriving Saved Scrolling Storage Error", e);
        }
    }

    /**
     * The key ends with the status type's string form, so each subclass keeps its own position in
     * the shared preferences file.
     */
    private String getScrollPositionKey() {
        return "savedScrollPosition_" + getUserArticleStatusType();
    }

    /**
     * Stores the first fully visible row; if no row is fully visible, LinearLayoutManager reports
     * RecyclerView.NO_POSITION (-1), and that value is stored.
     */
    private void saveScrollingPosition() {
        try {
            if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisibleItem = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("RecyclerViewPrefs", Context.MODE_PRIVATE).edit();
                editor.putInt(getScrollPositionKey(), firstVisibleItem);
                // apply writes the preference asynchronously, so pausing does not wait on disk.
                editor.apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "Saved Scrolling Storage Error", e);
        }
    }

}
