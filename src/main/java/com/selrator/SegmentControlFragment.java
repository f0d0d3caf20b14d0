/*
 * Drives a segmented toggle bar that switches the activity's main content area between the For You
 * feed, the Alerts screen and the Saved screen. The toggle group and the content container are
 * both looked up in the host activity, not in this fragment's own layout. A checked-button
 * listener and onResume both pass the checked button's label to showViews. showViews matches that
 * label against fixed strings and asks BaseMainActivity to swap the content, menu icons and title.
 * The listener is detached in onDestroyView, and onDestroy removes any NotificationsFragment still
 * held by the activity's fragment manager.
 */
package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.selrator.maincontroller.R;
import com.utils.Utils;
import com.evrerel.flagship.features.notification.NotificationsFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class SegmentControlFragment extends Fragment {

    /**
     * Lives in the activity's view hierarchy; this fragment only keeps a reference to it and
     * attaches a listener.
     */
    public MaterialButtonToggleGroup toggleButtonGroup;
    /**
     * Button labels that showViews compares verbatim with the toggle buttons' text; a label that
     * matches none of them is ignored.
     */
    private static final String FOR_YOU = "For You";
    private static final String SAVED = "Saved";
    private static final String ALERTS = "Alerts";
    /**
     * Title set for every segment, after that segment's content has been shown.
     */
    private static final String YOUR_NEWS = "Your News";
    /**
     * Key of the string set of chosen topics in the GlobalAppSettings preferences; an empty or
     * missing set selects the no-selection screen.
     */
    private static final String PREF_SELECTED_TOPICS = "selected_topics";
    protected MainAppController controller;
    private FragmentContainerView fragmentContainer;
    private MaterialButtonToggleGroup.OnButtonCheckedListener buttonCheckedListener;

    @SuppressWarnings("unused")
    public static SegmentControlFragment newInstance() {
        return new SegmentControlFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_segment_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Utils utils = new Utils();
        utils.setEdgeToEdgeBackground(view, ContextCompat.getColor(requireContext(), R.color.sections_menu_background));

        Activity activity = getActivity();
        // Both views come from the activity, so they must be in its layout by the time this view
        // is created, or findViewById returns null.
        toggleButtonGroup = activity.findViewById(R.id.toggle_button_group);
        fragmentContainer = activity.findViewById(R.id.fragmentContainer);

        // The Application must implement IMainApp, or this cast throws ClassCastException.
        controller = ((IMainApp) activity.getApplication()).getMainAppController();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity baseMainActivity = (BaseMainActivity) fragmentActivity;
            buttonCheckedListener = new MaterialButtonToggleGroup.OnButtonCheckedListener() {
                @Override
                public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                    // The group also calls back for the button that becomes unchecked; only the
                    // newly checked button triggers a content switch.
                    if (isChecked) {
                        MaterialButton checkedButton = baseMainActivity.findViewById(checkedId);

                        // Routing goes by the visible text, so a label must match a constant
                        // exactly, e.g. "For You"; any other text falls to the default branch and
                        // changes nothing.
                        String checkedButtonText = checkedButton.getText().toString();
                        showViews(checkedButtonText);
                    }
                }
            };
            toggleButtonGroup.addOnButtonCheckedListener(buttonCheckedListener);
        }
    }

    /**
     * Shows either the topic-based feed or, when no topics are chosen, the no-selection screen in
     * the container. The title is cleared here, but showViews sets it to Your News right after, so
     * that later call decides the title.
     */
    public void showForYou () {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity baseMainActivity = (BaseMainActivity) fragmentActivity;

            Context context = baseMainActivity.getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences(
                    "GlobalAppSettings", Context.MODE_PRIVATE);
            // getStringSet returns the given empty HashSet when the key is absent, so a reader
            // with no saved topics takes the no-selection branch.
            Set<String> selectedTopicsSet = prefs.getStringSet(PREF_SELECTED_TOPICS, new HashSet<>());
            ArrayList<String> preSelectedTopics = new ArrayList<>(selectedTopicsSet);

            if (preSelectedTopics.isEmpty()) {
                baseMainActivity.showYourNewsNoSelection(fragmentContainer.getId());
            } else {
                baseMainActivity.showYourNews(fragmentContainer.getId(), true);
            }
            baseMainActivity.setupTitle(null);
        }
    }

    @Override
    public void onResume() {
        // Re-applies the current segment on every resume, so returning to the screen reloads its
        // content; it expects a button in the group to be checked.
        super.onResume();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity baseMainActivity = (BaseMainActivity) fragmentActivity;
            MaterialButton checkedButton = baseMainActivity.findViewById(toggleButtonGroup.getCheckedButtonId());
            String checkedButtonText = checkedButton.getText().toString();
            showViews(checkedButtonText);
        }
    }

    @Override
    public void onDestroyView() {
        // The group belongs to the activity and outlives this view, so the listener is removed to
        // stop check events from reaching a destroyed view.
        if (buttonCheckedListener != null) {
            toggleButtonGroup.removeOnButtonCheckedListener(buttonCheckedListener);
            buttonCheckedListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity baseMainActivity = (BaseMainActivity) fragmentActivity;

            FragmentManager fragmentManager = baseMainActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Removes every NotificationsFragment the activity's fragment manager holds, not only
            // ones this fragment added.
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof NotificationsFragment) {
                    transaction.remove(fragment);
                }
            }
            // commitAllowingStateLoss does not throw when the activity's state has already been
            // saved, which can be the case by onDestroy; the removal may then be lost on restore.
            transaction.commitAllowingStateLoss();

        }
    }

    private void showViews(String text) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseMainActivity) {
            BaseMainActivity baseMainActivity = (BaseMainActivity) fragmentActivity;
            // Alerts sets its own menu icons, while For You and Saved reset both icons through
            // setMenuIcons(false, false); only Saved also calls removeIVFilter.
            switch (text) {
                case FOR_YOU:
                    showForYou();
                    baseMainActivity.setMenuIcons(false,false);
                    baseMainActivity.setupTitle(YOUR_NEWS);
                    break;
                case ALERTS:
                    baseMainActivity.showAlerts(fragmentContainer.getId(), true);
                    baseMainActivity.showAlertsIcons();
                    baseMainActivity.setupTitle(YOUR_NEWS);
                    break;
                case SAVED:
                    baseMainActivity.showSaved(fragmentContainer.getId());
                    baseMainActivity.setMenuIcons(false,false);
                    baseMainActivity.removeIVFilter();
                    baseMainActivity.setupTitle(YOUR_NEWS);
                    break;
                default:
                    break;
            }
        }
    }
}
