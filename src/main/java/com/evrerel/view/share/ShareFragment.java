/*
 * Builds and shows a dialog that lists each activity able to handle at least one of the share
 * intents stored in the fragment's arguments, and reports the user's pick to a listener. create
 * packs the intents and a dialog theme into the arguments. showDialog reads them back, queries the
 * package manager once per intent, and merges the results by component, so an app handling several
 * intents gets one row. A picked row yields a copy of the lowest-index intent that app handles,
 * aimed at it. Saved state goes to an optional InstanceStateChangeListener and is held until one
 * is set if it arrives first.
 */
package com.evrerel.view.share;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evrerel.view.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A headless fragment that shows the share dialog: every app that handles one of the share
 * intents, listed once. Picking an app hands a copy of the matching intent, aimed at that app, to
 * the OnActivitySelectedListener together with the indices of all share intents the app handles.
 */
public class ShareFragment extends Fragment {

    public static final String SHARE_FRAGMENT_TAG = "com.evrerel.view.share.ShareFragment";
    /**
     * Intent extra holding the label of the app that was picked.
     */
    public static final String SHARE_TYPE = "com.evrerel.view.share.SHARE_TYPE";

    /**
     * Argument keys written by create and read back by shareIntents and showDialog.
     */
    private static final String ARG_INTENTS = "intents";
    private static final String ARG_THEME = "theme";

    /**
     * Called after the dialog is dismissed, with the targeted copy of the intent and the ascending
     * indices of every share intent the chosen app handles.
     */
    public interface OnActivitySelectedListener {
        void onActivitySelected(Intent intent, Set<Integer> indicesOfSharedActivities);
    }

    /**
     * Lets the host keep its own data in the fragment's saved state. onRestoreInstanceState runs
     * either from onCreate or later from setInstanceStateChangeListener.
     */
    public interface InstanceStateChangeListener {
        void onSaveInstanceState(Bundle b);

        void onRestoreInstanceState(Bundle b);
    }

    private OnActivitySelectedListener activitySelectedListener;
    private InstanceStateChangeListener instanceStateChangeListener;
    /**
     * Bundle received in onCreate while no listener was set. It is cleared once handed over, so it
     * is restored at most once.
     */
    private Bundle pendingRestoreState;
    /**
     * The dialog built by showDialog, kept so onDestroy can dismiss it and it does not stay on
     * screen after the fragment is gone.
     */
    private Dialog dialog;

    /**
     * Intents and theme are kept as arguments rather than fields, so they are still there when the
     * system recreates the fragment. The theme resource id is passed to the Dialog constructor.
     */
    public static ShareFragment create(Intent[] shareIntents, int themeResId) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_INTENTS, shareIntents);
        args.putInt(ARG_THEME, themeResId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivitySelectedListener(OnActivitySelectedListener listener) {
        this.activitySelectedListener = listener;
    }

    /**
     * A state saved before the listener was set is handed over now.
     */
    public void setInstanceStateChangeListener(InstanceStateChangeListener listener) {
        this.instanceStateChangeListener = listener;
        // Only a non-null listener takes the pending state; setting null leaves it waiting for a
        // later listener.
        if (listener != null && pendingRestoreState != null) {
            listener.onRestoreInstanceState(pendingRestoreState);
            pendingRestoreState = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, so nothing is restored then.
        if (savedInstanceState != null) {
            if (instanceStateChangeListener != null) {
                instanceStateChangeListener.onRestoreInstanceState(savedInstanceState);
            } else {
                // A recreated fragment can reach onCreate before the host sets a listener, so the
                // bundle waits here.
                pendingRestoreState = savedInstanceState;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no listener, only the fragment's own state is saved, and the host has nothing to
        // restore later.
        if (instanceStateChangeListener != null) {
            instanceStateChangeListener.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is null if showDialog never ran or returned early because the fragment was
        // not added.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    private Intent[] shareIntents() {
        // The array comes back typed as Parcelable[], so each element is cast to Intent one by
        // one. A missing argument gives an empty array and an empty list.
        android.os.Parcelable[] parcelables = requireArguments().getParcelableArray(ARG_INTENTS);
        Intent[] intents = new Intent[parcelables == null ? 0 : parcelables.length];
        for (int i = 0; i < intents.length; i++) {
            intents[i] = (Intent) parcelables[i];
        }
        return intents;
    }

    /**
     * Apps in the order first found; for each, the indices of the intents it handles.
     */
    private Map<ComponentName, Set<Integer>> resolveTargets(Intent[] intents, Map<ComponentName, ResolveInfo> infos) {
        PackageManager pm = requireContext().getPackageManager();
        // Insertion order puts apps in intent order, then in the package manager's order within
        // each intent.
        Map<ComponentName, Set<Integer>> targets = new LinkedHashMap<>();
        for (int i = 0; i < intents.length; i++) {
            // Null entries are skipped but still take up an index, so indices keep matching
            // positions in the argument array.
            if (intents[i] == null) {
                continue;
            }
            for (ResolveInfo info : pm.queryIntentActivities(intents[i], 0)) {
                // Keying by package and activity name merges one activity found by several
                // intents. infos keeps the ResolveInfo from the last query that returned it.
                ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                infos.put(name, info);
                Set<Integer> indices = targets.get(name);
                if (indices == null) {
                    // TreeSet keeps indices ascending, so the click handler's first index is the
                    // lowest. For example, an app matched by intents 2 and 0 gets {0, 2}, and
                    // intent 0 is used.
                    indices = new TreeSet<>();
                    targets.put(name, indices);
                }
                indices.add(i);
            }
        }
        return targets;
    }

    public void showDialog() {
        // requireContext and requireArguments throw on a detached fragment, so the method returns
        // early and shows nothing.
        if (!isAdded()) {
            return;
        }
        final Intent[] intents = shareIntents();
        final Map<ComponentName, ResolveInfo> infos = new LinkedHashMap<>();
        final Map<ComponentName, Set<Integer>> targets = resolveTargets(intents, infos);
        // List snapshot of the keys, so adapter positions map straight to components.
        final List<ComponentName> names = new ArrayList<>(targets.keySet());
        final PackageManager pm = requireContext().getPackageManager();

        dialog = new Dialog(requireContext(), requireArguments().getInt(ARG_THEME));
        // Inflated without a parent; setContentView attaches it to the dialog below.
        View content = LayoutInflater.from(dialog.getContext()).inflate(R.layout.fragment_share, null, false);
        dialog.setTitle(R.string.share_using_msg);
        ListView list = content.findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<ComponentName>(dialog.getContext(), R.layout.fragment_share_list_item, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reused rows get their label and icon set again for the current position.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.fragment_share_list_item, parent, false);
                // Every name is a key of targets, and each such key was also put into infos, so
                // this lookup finds an entry.
                ResolveInfo info = infos.get(names.get(position));
                ((TextView) row.findViewById(android.R.id.text1)).setText(info.loadLabel(pm));
                ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(pm));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            ComponentName name = names.get(position);
            Set<Integer> indices = targets.get(name);
            // A copy leaves the intents in the arguments untouched while the copy gets the
            // component and the extra.
            Intent intent = new Intent(intents[indices.iterator().next()]);
            intent.setComponent(name);
            intent.putExtra(SHARE_TYPE, String.valueOf(infos.get(name).loadLabel(pm)));
            // Dismissed before the listener runs, so whatever the listener starts or shows appears
            // with the dialog already gone.
            dialog.dismiss();
            // With no listener, picking an app only closes the dialog.
            if (activitySelectedListener != null) {
                activitySelectedListener.onActivitySelected(intent, indices);
            }
        });
        dialog.setContentView(content);
        dialog.show();
    }
}
