/*
 * Hosts ThankYouFragment and routes its requests. The screen type comes from the launching intent,
 * with 3 used when it is absent. BillingBaseActivity callbacks swap in type 1 or 2. Login and
 * registration requests open LoginActivity or the paywall manager's web-view login, depending on
 * the manager's log-in view type, and then finish this activity. Leaving by back or close returns
 * RESULT_OK only when the launcher asked for the user to be unblocked.
 */
package com.main.paywall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.utils.Utils;

public class ThankYouActivity extends BillingBaseActivity implements ThankYouFragment.Interaction {

    public static final String VIEW_TYPE = "screen_type";
    public static final String PARAM_ACCESS = "access";

    /**
     * Read from PARAM_ACCESS in onCreate, defaulting to false; it decides the result code on back
     * and close.
     */
    private boolean shouldUnblockUser = false;

    @Override
    protected void updateUIWithThankYou() {
        // Removes the shown fragment before opening ThankYouFragment with type 1.
        removeFragment();
        openFragment(ThankYouFragment.newInstance(1), false);
    }

    @Override
    protected void updateUIPromptingLoginPostPurchase() {
        // Same swap as above, with type 2.
        removeFragment();
        openFragment(ThankYouFragment.newInstance(2), false);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_web_view);
        initToolbar(null);
        Log.d("thankyouScreenCheck", "ThankYouActivity");
        final int screenType = getIntent().getIntExtra(VIEW_TYPE, 3);
        shouldUnblockUser = getIntent().getBooleanExtra(ThankYouActivity.PARAM_ACCESS, false);
        openFragment(ThankYouFragment.newInstance(screenType), false);
        new Utils().adjustToolbar(findViewById(R.id.toolbar));
    }
    @Override
    public void complain(String message) {
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    @Override
    public void setWaitScreen(boolean set) {
        openProgressDialogFragment(set);
    }
    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }
    /**
     * Builds the intent that starts this activity. With an eNewspaper source, the source travels
     * as an extra. Without one, FLAG_ACTIVITY_FORWARD_RESULT is set, so the result set here goes
     * to whoever started the launching activity for a result.
     */
    public  static Intent getLauncherIntent(Context context, int screenType, boolean shouldUnblockUser, String eNewspaperSource) {
        Log.d("thankyouScreenCheck", "ThankYouActivity- getLauncherIntent");
        final Intent intent = new Intent(context, ThankYouActivity.class);
        intent.putExtra(VIEW_TYPE, screenType);
        if(eNewspaperSource!=null) {
            intent.putExtra("eNewspaperSelectedSource", eNewspaperSource);
        }else{
            // setFlags replaces any flags already on the intent; this branch is the only place
            // flags are set here.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        intent.putExtra(PARAM_ACCESS, shouldUnblockUser);
        return intent;
     }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // Same result rule as close(): OK only when PARAM_ACCESS was true, otherwise CANCELED.
        if (shouldUnblockUser) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public void onPurchaseFlowInitiated() {
        openFragment(buySubscriptionFragment(), true);
    }

    @Override
    public void onLoginFlowInitiated() {
        Log.d("thankyouScreenCheck", "ThankYouActivity- onLoginFlowInitiated");
        final int loginViewType = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getLogInViewType();
       // 0 opens LoginActivity and 1 starts the web-view login. For any other value nothing is
       // started, yet the activity still finishes below.
       if(loginViewType == 0) {

           startActivity(new Intent(this, LoginActivity.class));

       }else if( loginViewType== 1){

           ((IMainApp) getApplication()).getMainAppController().getPaywallManager().startWebviewLoginFlow(this, true);

       }
        finish();
    }

    @Override
    public void close() {
        final Intent intent = new Intent();
        if (shouldUnblockUser) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onRegistrationFlowInitiated() {
        Log.d("thankyouScreenCheck", "ThankYouActivity- onLoginFlowInitiated");
        final int loginViewType = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getLogInViewType();
        // Same routing as login, except that LoginActivity receives VIEW_TYPE 1 in its extras.
        if(loginViewType == 0) {
            Intent intent  = new Intent(this, LoginActivity.class);
            intent.putExtra(ThankYouActivity.VIEW_TYPE, 1);
            startActivity(intent);

        }else if( loginViewType== 1){

            ((IMainApp) getApplication()).getMainAppController().getPaywallManager().startWebviewLoginFlow(this, true);

        }
        finish();
    }
}
