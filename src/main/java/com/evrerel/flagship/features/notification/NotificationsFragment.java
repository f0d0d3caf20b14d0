/*
 * Shows the stored push alerts in a list, newest first. After the view is created, it gets the
 * AlertManager once from the host, then loads the recent alert data, turns each entry into a
 * display model and sorts the models by date. It loads again each time the shared alerts LiveData
 * posts. Tapping a row marks the alert read, both in the store and locally, then asks the host to
 * open the story. Swiping a row removes it from the list and deletes it from the store, and all
 * pending work is unsubscribed when the view is destroyed.
 */
package com.evrerel.flagship.features.notification;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.content.notifications.NotificationModel;
import com.lorvalor.android.notifications.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * The alerts tab: recent push alerts, newest first. Tapping one opens its story and marks it read,
 * swiping one deletes it, and the header button opens the alert settings. The host must be an
 * AlertsActivity and an AlertManagerProvider.
 */
public class NotificationsFragment extends Fragment {

    /**
     * Passed to the host as the source of a story opened from this list.
     */
    public static final String SOURCE_ALERTS = "alerts";

    /**
     * Both flags are read only in onViewCreated, so their setters must be called before the view
     * is created to have any effect.
     */
    private boolean showHeader = true;
    private boolean settingsOnTop;
    /**
     * Created with the fragment, so it keeps its last items when the view is destroyed and made
     * again; the next load replaces them.
     */
    private final AlertsAdapter adapter = new AlertsAdapter();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Stays null until the host delivers a manager; load, open and delete skip their store calls
     * while it is null.
     */
    private AlertManager alertManager;
    private TextView emptyView;

    public void showHeader(boolean show) {
        this.showHeader = show;
    }

    public void showSettingsOnTop(boolean onTop) {
        this.settingsOnTop = onTop;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView list = view.findViewById(R.id.notification_view);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        // Swipe-only: drag directions are 0, and swiping in either direction deletes the row.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's adapter position selects the model; delete then removes it from
                // the adapter, which also clears the swiped row from the screen.
                delete(adapter.items.get(viewHolder.getAdapterPosition()));
            }
        }).attachToRecyclerView(list);

        emptyView = view.findViewById(R.id.message);
        final View header = view.findViewById(R.id.notification_header);
        // The header is shown when either flag is set, and hidden only when both are false.
        header.setVisibility(showHeader || settingsOnTop ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.customizeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen replaces content in the container that holds this fragment's
                // view, found through the parent view's id.
                if (getActivity() instanceof AlertsActivity && getView() != null) {
                    ((AlertsActivity) getActivity()).openAlertsSettings(((View) getView().getParent()).getId());
                }
            }
        });

        // Tied to the view lifecycle, so observation stops with the view; the posted list is
        // ignored and a full reload is done instead.
        NotificationsUtils.notificationRecivedListener.observe(getViewLifecycleOwner(), new Observer<List<NotificationModel>>() {
            @Override
            public void onChanged(List<NotificationModel> models) {
                load();
            }
        });
        if (getActivity() instanceof AlertManagerProvider) {
            // Only the first manager emitted is used; it triggers the first load, and any posts
            // before it arrives are dropped by load's null check.
            subscriptions.add(((AlertManagerProvider) getActivity()).getAlertManager()
                    .first()
                    .subscribe(new Action1<AlertManager>() {
                        @Override
                        public void call(AlertManager manager) {
                            alertManager = manager;
                            load();
                        }
                    }));
        }
    }

    private void load() {
        if (alertManager == null) {
            return;
        }
        // Captured locally so that the flatMap below uses the same manager that produced the list.
        final AlertManager manager = alertManager;
        // Only the first emission of recent alerts is taken, so each load is a one-time read and
        // not a live feed.
        subscriptions.add(manager.getRecentNotifications()
                .first()
                .flatMap(new Func1<List<NotificationData>, Observable<List<NotificationModel>>>() {
                    @Override
                    public Observable<List<NotificationModel>> call(List<NotificationData> data) {
                        final List<Observable<NotificationModel>> models = new ArrayList<>();
                        for (NotificationData item : data) {
                            final Observable<NotificationModel> model = manager.getNotificationModel(item);
                            // Entries for which the manager returns no model observable are left
                            // out of the list.
                            if (model != null) {
                                models.add(model);
                            }
                        }
                        // The merged models arrive in no fixed order, which is why they are sorted
                        // below; an empty input still yields an empty list, so the empty message
                        // is shown.
                        return Observable.merge(models).toList();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<NotificationModel>>() {
                    @Override
                    public void call(List<NotificationModel> models) {
                        final List<NotificationModel> sorted = new ArrayList<>(models);
                        Collections.sort(sorted, new Comparator<NotificationModel>() {
                            @Override
                            public int compare(NotificationModel a, NotificationModel b) {
                                // Comparing b to a gives descending dates; for example, alerts at
                                // 10:00 and 11:00 list the 11:00 one first.
                                return b.getDate().compareTo(a.getDate());
                            }
                        });
                        adapter.setItems(sorted);
                        // The view may have been destroyed before the result arrives, and
                        // emptyView is nulled in onDestroyView for that case.
                        if (emptyView != null) {
                            emptyView.setVisibility(sorted.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any load error the list is emptied and the empty message is shown.
                        adapter.setItems(Collections.<NotificationModel>emptyList());
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    private void open(NotificationModel model) {
        if (alertManager != null) {
            // Results and errors of the store update are ignored; the local flag below updates the
            // row right away without waiting for it.
            subscriptions.add(alertManager.readNotifications(Collections.singletonList(model.getData()))
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void ignored) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    }));
        }
        model.getData().setRead(true);
        // A full refresh redraws the row's background in its read colour.
        adapter.notifyDataSetChanged();
        if (getActivity() instanceof AlertsActivity) {
            ((AlertsActivity) getActivity()).openNotification(model.getStoryUrl(), model.getData().getType(), SOURCE_ALERTS);
        }
    }

    private void delete(NotificationModel model) {
        // The list is updated before the store call, so the row is gone even if the store delete
        // fails or no manager is available yet.
        adapter.remove(model);
        if (alertManager != null) {
            final Subscription s = alertManager.deleteNotification(model.getData())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void ignored) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
            subscriptions.add(s);
        }
    }

    @Override
    public void onDestroyView() {
        // clear unsubscribes pending loads and store calls but keeps the composite usable, since a
        // new view adds subscriptions to it again.
        subscriptions.clear();
        emptyView = null;
        super.onDestroyView();
    }

    /**
     * Owns the displayed list; items is read directly by the swipe handler to map a position back
     * to a model.
     */
    private class AlertsAdapter extends RecyclerView.Adapter<AlertHolder> {
        private final List<NotificationModel> items = new ArrayList<>();

        /**
         * Copies the given list, so later changes to the caller's list do not affect the rows
         * shown.
         */
        void setItems(List<NotificationModel> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        void remove(NotificationModel model) {
            // Found by equality; a model that is no longer listed is ignored, and only the first
            // match is removed.
            final int position = items.indexOf(model);
            if (position >= 0) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }

        @NonNull
        @Override
        public AlertHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlertHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlertHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class AlertHolder extends RecyclerView.ViewHolder {
        private final TextView headline;
        private final TextView time;

        AlertHolder(View itemView) {
            super(itemView);
            headline = itemView.findViewById(R.id.headline);
            time = itemView.findViewById(R.id.time_and_blurb);
        }

        void bind(final NotificationModel model) {
            headline.setText(model.getTitle());
            // The date is shown relative to now, and is computed each time the row is bound, not
            // kept up to date.
            time.setText(DateUtils.getRelativeTimeSpanString(model.getDate().getTime()));
            // Read alerts and new alerts get different background colours, taken from the model's
            // current read flag.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                    model.getData().isRead() ? R.color.notification_item_shown : R.color.notification_item_new));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(model);
                }
            });
        }
    }
}
