/*
 * Dialog that asks the user to turn alerts on or off, shown by the static show method inside an
 * AlertsActivity. Each button writes the choice to the AlertsManager singleton and then dismisses.
 * In recurring mode it first asks the host activity to open the topics screen, passing that choice
 * and the container id from the arguments.
 */
package com.selrator.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selrator.maincontroller.R;
import com.utils.Utils;
import com.evrerel.flagship.features.notification.AlertsActivity;

public class AlertSettingsFragment extends DialogFragment {
  private static final String TAG = "alerts-app-dialog";
  public static final String PARAM_SCREEN_TYPE = "param_screenType";
  public static final String PARAM_FRAGMENT_CONTAINER = "param_fragmentContainer";
  int screenType;
  int fragmentContainerId;


  public static final int SCREEN_RECURRING = 0;
  public static final int SCREEN_ONE_TIME = 1;

  @Override
  public void onAttach(Context context) {
    // Hosting in any other activity fails at attach time, which the button handlers rely on when
    // casting getActivity().
    if (context instanceof AlertsActivity == false) {
      throw (new IllegalArgumentException("activity of type ${AlertsActivity::class.java.name} is expected"));
    }
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_alert_settings, null);

    Bundle args = getArguments();
    if (args != null) {
      // A missing screen type reads as 0, which is SCREEN_RECURRING; show never puts the container
      // id, so it reads as 0 too.
      this.screenType = args.getInt(PARAM_SCREEN_TYPE, 0);
      this.fragmentContainerId = args.getInt(PARAM_FRAGMENT_CONTAINER);
    }

    v.findViewById(R.id.enableAlerts).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the recurring screen navigates; the one-time screen just stores the choice.
        if (screenType == SCREEN_RECURRING) {
          ((AlertsActivity) getActivity()).openAlertsTopics(true, fragmentContainerId);
        }
        AlertsManager.getInstance().setAlertsEnabled(true);
        // dismissAllowingStateLoss avoids an exception if the click arrives after the host saved
        // its state.
        AlertSettingsFragment.this.dismissAllowingStateLoss();
      }
    });

    v.findViewById(R.id.disableAlerts).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (screenType == SCREEN_RECURRING) {
          ((AlertsActivity) getActivity()).openAlertsTopics(false, fragmentContainerId);
        }
        AlertsManager.getInstance().setAlertsEnabled(false);
        AlertSettingsFragment.this.dismissAllowingStateLoss();
      }
    });

		new Utils().setEdgeToEdgeBackground(v, ContextCompat.getColor(requireContext(), com.lorvalor.android.articles.R.color.article_block_quote_rule_line_color));
    return v;
  }

  public static void show(Activity activity, int screenType) {
    if (activity instanceof FragmentActivity) {
      FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
      Fragment prev = supportFragmentManager.findFragmentByTag(TAG);
      // A previous dialog with the same tag that is still visible blocks a second copy.
      boolean visible = prev != null ? prev.isVisible() : false;
      // Showing after the state is saved would throw, so the request is dropped silently instead.
      if (supportFragmentManager != null && !supportFragmentManager.isStateSaved() && !visible) {
        AlertSettingsFragment alertSettingsDialog = new AlertSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_SCREEN_TYPE, screenType);
        alertSettingsDialog.setArguments(args);
        alertSettingsDialog.show(supportFragmentManager, TAG);
      }
    }
  }
}
