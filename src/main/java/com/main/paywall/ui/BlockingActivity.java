/*
 * Shows a paywall screen that hosts a PaywallPurchaseFragment, picked by the view-type extra that
 * getLauncherIntent sets (LimitReached when none is given). It answers the fragment's Interaction
 * callbacks by opening dialogs, switching fragments or sending the user to a login flow. Purchase
 * outcomes from the base class open ThankYouActivity and then finish with RESULT_OK and the
 * selected source, while back finishes with RESULT_CANCELED. onStart and onStop report the paywall
 * as shown or dismissed to the app's paywall manager.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.main.paywall.PaywallHelper;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.ReachabilityUtil;
import com.selrator.maincontroller.R;
import com.utils.Utils;

import java.io.Serializable;

public class BlockingActivity extends BillingBaseActivity
        implements PaywallPurchaseFragment.Interaction {

    public static final String VIEW_TYPE = "view_type";
    public static final int ACTIVITY_REQUEST_CODE = 1000;
    /**
     * Both values come from the launching intent in onCreate and may be null; the source is echoed
     * back to the caller and to ThankYouActivity.
     */
    private String eNewspaperSelectedSource, PAYWALL_FROM;

    @Override
    protected void updateUIWithThankYou(){
        Log.d("thankyouScreenCheck","BlockingActivity- updateUIWithThankYou");
        // Mode 1 is the plain thank-you; the screen starts before this activity finishes with
        // RESULT_OK in gotoStartReading.
        startActivity(ThankYouActivity.getLauncherIntent(BlockingActivity.this, 1, true, eNewspaperSelectedSource));
        gotoStartReading();
    }
    @Override
    protected void updateUIPromptingLoginPostPurchase(){
        Log.d("thankyouScreenCheck","BlockingActivity- updateUIPromptingLoginPostPurchase");
        // Mode 2 is the post-purchase variant that prompts for login.
        startActivity(ThankYouActivity.getLauncherIntent(BlockingActivity.this, 2, true, eNewspaperSelectedSource));
        gotoStartReading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initToolbar(null);
        Log.d("thankyouScreenCheck","BlockingActivity");

        eNewspaperSelectedSource = getIntent().getStringExtra("eNewspaperSelectedSource");
        Serializable viewTypeObj = getIntent().getSerializableExtra(VIEW_TYPE);
        PAYWALL_FROM = getIntent().getStringExtra("paywall_max");

        // A missing extra is null and fails instanceof, so intents not built by getLauncherIntent
        // fall back to the default fragment.
        if(viewTypeObj instanceof Common.BlockingViewType) {
            openFragment(PaywallPurchaseFragment.instance((Common.BlockingViewType) viewTypeObj), false);
        } else {
            openFragment(new PaywallPurchaseFragment(), false);
        }

        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackPaywallView(getApplicationContext());
        new Utils().adjustToolbar(findViewById(R.id.toolbar));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Calling equalsIgnoreCase on the literal means a null PAYWALL_FROM counts as not
        // "no_access", so "shown" is still tracked.
        if(!"no_access".equalsIgnoreCase(PAYWALL_FROM)) {
            ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackPaywallShown();
        }
    }

    @Override
    protected void onStop() {
        // Unlike onStart, dismissal is tracked on every stop, including when another activity
        // covers this one.
        super.onStop();
        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackPaywallDismissed();
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    public static Intent getLauncherIntent(Context context, Common.BlockingViewType viewType) {
        Intent intent = new Intent(context, BlockingActivity.class);
        // A null type becomes LimitReached, so the extra is always set.
        if(viewType == null) viewType = Common.BlockingViewType.LimitReached;
        intent.putExtra(VIEW_TYPE, viewType);
        return intent;
    }

    @Override
    public void complain(String error) {
        openConfirmationDialogFragment("Error", error, "OK", null);
    }

    @Override
    public void setWaitScreen(boolean show) {
        openProgressDialogFragment(show);
    }

    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    @Override
    public void gotoPurchaseSubscription() {
        openFragment(buySubscriptionFragment(), false);
    }

    @Override
    public void gotoLogIn() {

        // Type 0 opens the native login screen and type 1 the webview flow; any other value does
        // nothing and the paywall stays open.
        int logInViewType = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getLogInViewType();
        if(logInViewType == 0){
            Intent i = new Intent(BlockingActivity.this, LoginActivity.class);
            // FORWARD_RESULT hands this activity's result target to LoginActivity, so the caller
            // still gets a result after finish() below.
            i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(i);
            finish();
        } else if(logInViewType == 1) {
            // The webview login runs only with connectivity; otherwise a toast is shown and the
            // activity stays open.
            if(ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
                ((IMainApp) getApplication()).getMainAppController().getPaywallManager().startWebviewLoginFlow(this, true);
                finish();
            } else {
                Toast.makeText(this, "An internet is required for this feature", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void gotoStartReading(){
        Intent intent = new Intent();
        intent.putExtra("eNewspaperSelectedSource", eNewspaperSelectedSource);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean isLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    @Override
    public void onBackPressed() {
        // An explicit cancel with an empty intent lets the caller tell a back press from a
        // completed purchase.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

}
