/*
 * Base activity that connects to Play Billing when created and works out the current subscription
 * from existing purchases. It then drives the buy or change flow, either through a single-choice
 * dialog or through the BuySubscriptionFragment callbacks. Four pieces of state are shared across
 * these paths: accessToApp, mSubscribed, mAutoRenewEnabled and mSelectedSubscriptionPeriod. New
 * purchases arrive through the PurchasesUpdatedListener and are acknowledged, then checked against
 * the purchasable SKUs and stored locally. Each one ends in either a login prompt or remote
 * subscription creation followed by a thank-you screen. Subclasses supply those UI hooks and the
 * wait screen.
 */
package com.main.paywall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.main.paywall.IapResponseListener;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.util.BillingDataSource;
import com.main.paywall.util.LogUtil;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract activity that provides a method to initiate the billing flow.
 */
public abstract class BillingBaseActivity extends BaseFragmentActivity implements
        DialogInterface.OnClickListener, BuySubscriptionFragment.FragmentInteraction {
    static final String TAG = "PaywallBaseActivity";
    private boolean mSubscribed;
    private boolean mAutoRenewEnabled;
    /**
     * Holds the SKU chosen in the dialog or fragment. It is cleared after each launch, so the next
     * flow starts with nothing selected.
     */
    private String mSelectedSubscriptionPeriod;
    /**
     * Empty until purchases are queried. It then holds the owned access SKU or the marker "Not
     * Subscribed"; after a purchase it is the purchased SKU.
     */
    private String accessToApp;
    private NavigaHelper navigaHelper;
    private BillingDataSource billingDataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigaHelper = NavigaHelper.getInstance();
        // Billing setup happens only when a paywall manager exists; otherwise billingDataSource is
        // never assigned.
        if(((IMainApp)getApplication()).getMainAppController().getPaywallManager()!= null) {
            billingDataSource = BillingDataSource.getInstance();
            billingDataSource.startSetup(this, new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    // Purchases are queried inside the setup-finished callback, so the query runs
                    // only after the billing connection attempt completes.
                    billingDataSource.queryPurchases(new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {

                            User user = PaywallHelper.getInstance().getLoggedInUser();
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Reset before scanning, so a SKU left over from an earlier query
                                // is not kept.
                                accessToApp = "";

                                List<String> accessList = getValidAccessSkusList();

                                // The first purchase whose SKUs include an access SKU wins. For
                                // example, with access list [a, b] and a purchased purchase
                                // holding SKUs [c, b], accessToApp becomes b and the loop stops.
                                for (Purchase purchase : purchases) {
                                    String validSub = null;
                                    // State 1 is the Play Billing PURCHASED state, so pending
                                    // purchases do not grant access.
                                    boolean purchsed = purchase.getPurchaseState() == 1 ? true : false;
                                    validSub = isValidSubscription(purchase.getSkus(), accessList, purchsed);

                                    if (validSub != null) {
                                        accessToApp = validSub;
                                        mAutoRenewEnabled = purchase.isAutoRenewing();
                                        mSubscribed = true;
                                        break;
                                    }

                                }
                                // For a NavigaSub user the flags and accessToApp are left as
                                // found, even if empty, so they are not overwritten with "Not
                                // Subscribed".
                                if( (user != null) && (user.getSubscriptionProvider()!=null) && (user.getSubscriptionProvider().equals("NavigaSub"))) {
                                    Log.d(TAG, "Paywall: user has a subscription - NavigaSub");
                                }else if(TextUtils.isEmpty(accessToApp)){
                                    accessToApp = "Not Subscribed";
                                    mAutoRenewEnabled = false;
                                    mSubscribed = false;
                                }
                            }

                        }
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            }, new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    Log.d("thankyouScreenCheck", "BillingBaseActivity- onPurchasesUpdated");
                    // Null or empty updates are ignored; only the first purchase in a non-empty
                    // list is handled.
                    if(list!=null && !list.isEmpty()) {
                        if (!list.isEmpty()) {
                            handlePurchase(list.get(0));
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns the first of the purchase's SKUs that appears in accessSkus. It returns null when
     * none match or when purchased is false.
     */
    private String isValidSubscription(List<String> purchaseSkus, List<String> accessSkus, boolean purchased){
        for (String accessSku : purchaseSkus) {
            if (accessSkus.contains(accessSku) && purchased) {
                return accessSku;
            }
        }
        return null;
    }
    /**
     * Only a purchased, not-yet-acknowledged purchase goes further. onPurchaseFinished runs from
     * the acknowledge callback whatever BillingResult it gets. Pending or already-acknowledged
     * purchases never reach it.
     */
    void handlePurchase(Purchase purchase) {
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                onPurchaseFinished(purchase);
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingDataSource.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

            }
        }
    }

    /**
     * Only the first SKU is compared with the purchasable list; if it is not there, nothing
     * changes. On a match it stores the purchase locally, updates the three state fields, hides
     * the wait screen and asks PaywallHelper to verify the device subscription. It then branches
     * on whether the user is logged in.
     */
    private void onPurchaseFinished(Purchase purchase) {
        Log.d("BillingTest", "onPurchaseFinished called from BillingBaseActivity");
        Log.d("thankyouScreenCheck", "onPurchaseFinished called from BillingBaseActivity");

        List<String> purchasedList = getValidPurchaseSkusList();
        if (purchasedList.contains(purchase.getSkus().get(0) )) {
            PaywallHelper.getInstance().updateLocalStrorage(purchase, false, false);
            mSubscribed = true;
            mAutoRenewEnabled = purchase.isAutoRenewing();
            accessToApp = purchase.getSkus().get(0);
            setWaitScreen(false);
            PaywallHelper.getInstance().verifyDeviceSubscriptionIfNeeded();
            if(!PaywallHelper.getInstance().isUserLoggedIn()) {
                updateUIPromptingLoginPostPurchase();
            } else {
                User user = DataHelper.getLoggedInUser();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {

                }
                // For a logged-in user, the subscription is created under their uuid from the raw
                // purchase JSON, and then the thank-you UI is shown.
                navigaHelper.navigaCreateSubscription(user.getUuid(), purchase.getOriginalJson());
                updateUIWithThankYou();
            }
        }
    }

    public abstract void complain(String message) ;
    public abstract void alert(String message);


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract void updateUIPromptingLoginPostPurchase();
    protected abstract void updateUIWithThankYou();
    public abstract void setWaitScreen(boolean b);

    /**
     * Callback when the user selects an option in the subscription period selection dialog
     * @param dialog
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A non-negative which is a list-item tap and is mapped to a SKU by its position in the
        // purchasable list. The button constants are negative, so they fall through to the later
        // branches.
        if (which >= 0 && which < getValidPurchaseSkusList().size()) {
            mSelectedSubscriptionPeriod = getValidPurchaseSkusList().get(which);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            initiatePurchaseFlow();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Just cancel dialog
        } else {
            LogUtil.e(TAG, "Paywall: Unknown button clicked in subscription dialog: " + which);
        }
    }

    private void initiatePurchaseFlow() {
        // Default to the first subscription period when none was selected
        if (TextUtils.isEmpty(mSelectedSubscriptionPeriod)) {
            // With nothing selected, the first purchasable SKU is used, or an empty string when
            // that list is empty.
            mSelectedSubscriptionPeriod = getValidPurchaseSkusList().size() > 0 ? getValidPurchaseSkusList().get(0) : "";
        }
        List<String> oldSkus = null;
        if (!TextUtils.isEmpty(accessToApp)
                && !TextUtils.equals(accessToApp, "Not Subscribed")
                && !accessToApp.equals(mSelectedSubscriptionPeriod)) {
            oldSkus = new ArrayList<>();
            oldSkus.add(accessToApp);
        }

        LogUtil.d(TAG, "Paywall: Launching purchase flow");
        billingDataSource.launchPurchaseFlow(BillingBaseActivity.this, mSelectedSubscriptionPeriod);

        // Un-highlight subscription period
        mSelectedSubscriptionPeriod = "";
    }

    @Override
    public void subsOptionsGetDetails(IapResponseListener listener) {
        try {
            Log.d("BillingTest", "watiscreen true");
            billingDataSource.queryInventory(getValidPurchaseSkusList(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                        Log.d("BillingTest", "watiscreen false");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<SkuDetails> skuToAddList = new ArrayList<>();
                            List<String> skputUtList = getValidPurchaseSkusList();
                            for (SkuDetails skuDetails : list) {
                                if (mAutoRenewEnabled && skuDetails.getSku().equals(accessToApp)) continue;
                                if (skputUtList.contains(skuDetails.getSku()))
                                    skuToAddList.add(skuDetails);
                            }
                            // The unfiltered detail list is cached, so launching a purchase can
                            // still find details for a SKU left out of the listener's list.
                            billingDataSource.addSkuDetails(list);
                            if (listener != null) {
                                Log.d("BillingTest", "response ok" + skuToAddList.toString());
                                listener.onSuccess(skuToAddList);
                            }
                        }

                }
            });
        } catch (Exception e) {
            Log.d("BillingTest", "watiscreen false with exception" + e.getMessage());
        }
    }

    @Override
    public void subsOptionsPurchase(String subs) {
        // Setting the selection first means initiatePurchaseFlow uses this SKU instead of
        // defaulting to the first one.
        mSelectedSubscriptionPeriod = subs;
        initiatePurchaseFlow();
        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSubscriptionClicked();
    }

    @Override
    public void subsOptionsLearnMore() {
        // Shows an informational dialog with no confirm or cancel callbacks.
        openConfirmationDialogFragment(getString(R.string.subscription_options_action_learn_more),
            getString(R.string.subscription_options_learn_more),
            null,null);
    }

    protected View.OnClickListener buySubscriptionOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startBuySubscriptionFlow();
        }
    };
    /**
     * Builds the dialog list from the purchasable SKUs minus accessToApp. For example, with
     * purchasable [monthly, yearly] and an auto-renewing subscription to monthly, the array has
     * size 1 and holds yearly.
     */
    protected void startBuySubscriptionFlow(){
        List<String> validPurchaseSkusList = getValidPurchaseSkusList();
        CharSequence[] periodsArray = new CharSequence[0];
        if (validPurchaseSkusList != null && validPurchaseSkusList.size() > 0) {
            if (mSubscribed && mAutoRenewEnabled) {
                // Only show new subscriptions that diff from existing one
                periodsArray = new CharSequence[validPurchaseSkusList.size() - 1];
            } else {
                periodsArray = new CharSequence[validPurchaseSkusList.size()];
            }
            int j = 0;
            for (int i = 0; i < validPurchaseSkusList.size(); i++) {
                // Only show new subscriptions that diff from existing one
                if (!validPurchaseSkusList.get(i).equals(accessToApp)) {
                    periodsArray[j] = validPurchaseSkusList.get(i);
                    j++;
                }
            }
        }

        // Not subscribed shows the period prompt. Subscribed without auto-renew shows the
        // re-signup prompt. Subscribed with auto-renew shows the update prompt.
        int promptTextResourceId = !mSubscribed
                ? R.string.subscription_period_prompt
                : (!mAutoRenewEnabled
                ? R.string.subscription_resignup_prompt
                : R.string.subscription_update_prompt);

        AlertDialog.Builder builder = new AlertDialog.Builder(BillingBaseActivity.this);
        // The activity itself listens to the items and both buttons, so every tap lands in
        // onClick. Item 0 appears preselected, but it sets mSelectedSubscriptionPeriod only when
        // it is actually tapped.
        builder.setTitle(promptTextResourceId)
                .setSingleChoiceItems(periodsArray, 0, BillingBaseActivity.this)
                .setPositiveButton(R.string.subscription_prompt_continue, BillingBaseActivity.this)
                .setNegativeButton(R.string.subscription_prompt_cancel, BillingBaseActivity.this);

        AlertDialog alert = builder.create();
        alert.show();
    }
    protected BuySubscriptionFragment buySubscriptionFragment(){
        return BuySubscriptionFragment.newInstance();
    }

    /**
     * Returns the paywall manager's purchasable SKUs, or a new empty list when the manager reports
     * none.
     */
    private List<String> getValidPurchaseSkusList(){
        return ((IMainApp)getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForPurchase() != null ?
                ((IMainApp)getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForPurchase() : (List)(new ArrayList());
    }

    /**
     * Returns the SKUs that grant access, which are used to recognise existing entitlements, or a
     * new empty list when the manager reports none.
     */
    private List<String> getValidAccessSkusList(){
        return ((IMainApp)getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForAccess() != null ?
                ((IMainApp)getApplication()).getMainAppController().getPaywallManager().getAvailableSkusForAccess() : (List)(new ArrayList());
    }
}
