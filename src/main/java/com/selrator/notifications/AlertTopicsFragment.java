/*
 * Shows the alert settings screen: a master switch and a RecyclerView of per-topic switches backed
 * by AlertsManager. onViewCreated builds the list and wires the master switch. On the first fetch
 * while online it shows a progress dialog, then subscribes to the topics Observable on the main
 * thread. onNext or onError dismisses that dialog and either fills the adapter or shows a toast,
 * and onDestroyView unsubscribes. Toggling a topic replaces its entry in the adapter, stores the
 * topic flag through the listener and forces the master switch on. Every toggle is refused and
 * reverted while offline.
 */
package com.selrator.notifications;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrator.GenericDialogFragment;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.utils.Utils;
import com.evrerel.adsinf.util.ReachabilityUtil;
import com.evrerel.flagship.features.notification.AlertsSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AlertTopicsFragment extends Fragment {

    private SwitchCompat generalSwitcher;
    private AlertTopicsAdapter adapter;
    private Subscription subscription;
    /**
     * Set before subscribing, so a view recreated for the same fragment instance skips the
     * progress dialog.
     */
    private boolean topicsFetched;
	/**
	 * Platform android.app.DialogFragment, so it is shown with the activity's framework
	 * FragmentManager rather than the support one.
	 */
	private DialogFragment dialogFragment;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_topics, container, false);
    }

    public static AlertTopicsFragment newInstance() {
        return new AlertTopicsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AlertsManager alertsManager = ((IMainApp) getContext().getApplicationContext()).getMainAppController().getAlertsManager();
        RecyclerView recyclerView = view.findViewById(R.id.topics_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The adapter must exist before setupGeneralSwitchView, which pushes the initial enabled
        // state into it.
        adapter = new AlertTopicsAdapter(new OnTopicChanged(), getContext());
        recyclerView.setAdapter(adapter);
        setupGeneralSwitchView(view, alertsManager);
        // Offline, no progress dialog is shown, though the subscription below is still made.
        if (!topicsFetched && ReachabilityUtil.isConnectedOrConnecting(getContext())) {
			dialogFragment = GenericDialogFragment.newInstance(GenericDialogFragment.MessageType.PROGRESS);
			dialogFragment.show(getActivity().getFragmentManager(), "");
        }
        setTopicsSubscription(alertsManager);

		new Utils().setEdgeToEdgeBackground(view, ContextCompat.getColor(requireContext(), R.color.sections_menu_background));
	}

    private void setTopicsSubscription(AlertsManager alertsManager) {
        topicsFetched = true;
        subscription = alertsManager.getAlertsTopics()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AlertsSettings.AlertTopicInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
						if (dialogFragment != null)
							dialogFragment.dismissAllowingStateLoss();
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<AlertsSettings.AlertTopicInfo> topicInfos) {
						if (dialogFragment != null)
							dialogFragment.dismissAllowingStateLoss();
                        // Each emission replaces the whole list; a null list is ignored by
                        // setTopics.
                        adapter.setTopics(topicInfos);
                    }
                });
    }

    private void setupGeneralSwitchView(View v, final AlertsManager alertsManager) {
        generalSwitcher = v.findViewById(R.id.breaking_news).findViewById(R.id.switcher);
        // The master switch is hidden but still tracks state, since OnTopicChanged sets it.
        generalSwitcher.setVisibility(View.GONE);
        // The checked state is set before the listener is attached, so this initial value does not
        // call setAlertsEnabled.
        generalSwitcher.setChecked(alertsManager.isAlertsEnabled());
        adapter.setAlertsEnabled(alertsManager.isAlertsEnabled());
        generalSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ReachabilityUtil.isConnectedOrConnecting(getContext())) {
                    alertsManager.setAlertsEnabled(isChecked);
                    adapter.setAlertsEnabled(isChecked);
                } else {
                    // Reverting restores the switch to its previous value while offline, leaving
                    // AlertsManager untouched.
                    buttonView.setChecked(!isChecked);
                    Toast.makeText(getContext(), "An internet connection is required for this feature", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the topics subscription so onNext no longer touches the adapter or dialog after the
        // view is gone.
        if (subscription != null) subscription.unsubscribe();
    }

    private class OnTopicChanged implements AlertTopicsAdapter.TopicChangeListener {
        @Override
        public void onTopicChanged(AlertsSettings.AlertTopicInfo info) {
            AlertsManager alertsManager = ((IMainApp) getContext().getApplicationContext())
                    .getMainAppController().getAlertsManager();
            // Enabling or disabling any topic also forces global alerts on.
            alertsManager.enableAlertsTopic(info.getTopic().getTopicKey(), info.isEnabled());
            alertsManager.setAlertsEnabled(true);
            // If the hidden switch was off, this fires its listener, which when online repeats
            // setAlertsEnabled(true) and re-enables every row.
            generalSwitcher.setChecked(true);
        }
    }

    private static class AlertTopicsAdapter extends RecyclerView.Adapter<AlertTopicHolder> {

        private final TopicChangeListener topicChangeListener;
        /**
         * Owned copy of the topics; setTopics replaces its contents rather than the list
         * reference.
         */
        private List<AlertsSettings.AlertTopicInfo> topics = new ArrayList<>();
        private LayoutInflater layoutInflater;
        private boolean alertsEnabled;
        private Context context;

        private AlertTopicsAdapter(TopicChangeListener topicChangeListener, Context context) {
            this.topicChangeListener = topicChangeListener;
            this.context = context;
        }

        @Override
        public AlertTopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = getInflater(parent.getContext());
            return new AlertTopicHolder(layoutInflater.inflate(R.layout.alert_topic, parent, false));
        }

        @Override
        public void onBindViewHolder(final AlertTopicHolder viewHolder, int position) {
            final AlertsSettings.AlertTopicInfo currentTopic = topics.get(position);
            viewHolder.switcher.setText(currentTopic.getTopic().getDisplayName());
            // Clearing the listener first stops a recycled holder's old listener firing when
            // setChecked restores this row's state.
            viewHolder.switcher.setOnCheckedChangeListener(null);
            viewHolder.switcher.setChecked(currentTopic.isEnabled());
            viewHolder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (ReachabilityUtil.isConnectedOrConnecting(context)) {
                        // AlertTopicInfo is replaced with a new instance rather than modified.
                        AlertsSettings.AlertTopicInfo newTopic = new AlertsSettings.AlertTopicInfo(currentTopic.getTopic(), isChecked);
                        // getAdapterPosition is read at click time because the bound position may
                        // be stale after list changes.
                        topics.set(viewHolder.getAdapterPosition(), newTopic);
                        topicChangeListener.onTopicChanged(newTopic);
                    } else {
                        buttonView.setChecked(!isChecked);
                        Toast.makeText(context, "An internet connection is required for this feature", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Rows are disabled while global alerts are off, so topics can only be toggled with
            // the master flag on.
            viewHolder.switcher.setEnabled(alertsEnabled);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        public void setTopics(Collection<AlertsSettings.AlertTopicInfo> topics) {
            if (topics != null) {
                this.topics.clear();
                this.topics.addAll(topics);
                this.notifyDataSetChanged();
            }
        }

        private LayoutInflater getInflater(Context context) {
            // Caches the inflater from the first parent's context and reuses it for later holders.
            if (layoutInflater == null)
                layoutInflater = LayoutInflater.from(context);
            return layoutInflater;
        }

        public void setAlertsEnabled(boolean alertsEnabled) {
            this.alertsEnabled = alertsEnabled;
            // Rebinds every row so each switch picks up the new enabled state.
            this.notifyDataSetChanged();
        }

        interface TopicChangeListener {
            void onTopicChanged(AlertsSettings.AlertTopicInfo topicInfo);
        }
    }

    private static class AlertTopicHolder extends RecyclerView.ViewHolder {

        final CompoundButton switcher;

        public AlertTopicHolder(View itemView) {
            super(itemView);
            switcher = itemView.findViewById(R.id.switcher);
        }
    }
}
