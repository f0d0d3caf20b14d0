/*
 * Lists the store's subscription offers and lets the user buy monthly or yearly. On create it
 * shows a loading dialog. Once the view exists, it asks the hosting activity (FragmentInteraction,
 * captured in onAttach) for SKU details and passes itself as the IapResponseListener. onSuccess
 * keeps the list, hides the dialog and posts one UI pass to the handler. That pass fills the
 * buttons, the access texts, the terms text with clickable links and the savings percentage.
 * Button taps look a SKU up by billing period and hand its id back to the activity.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.SkuDetails;
import com.main.paywall.IapResponseListener;
import com.main.paywall.TextFormatter;
import com.main.paywall.util.LoadingDialogUtil;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.maincontroller.R;
import com.selrator.webview.WebViewActivity;

import java.util.List;

public class BuySubscriptionFragment extends Fragment implements View.OnClickListener, IapResponseListener, BaseFragmentActivity.FragmentInfoProvider {

    /**
     * These phrases are found in the built terms message with a case-sensitive indexOf; each one
     * found is turned into a link, so they must match the string resources exactly.
     */
    String TERMS_TEXT="Terms of Use";
    String TRIBUNE_TERMS_TEXT="Terms and Conditions";
    String ARBITRATION_TEXT="Arbitration and Refund Terms";
    /**
     * Null until onSuccess runs; onClick checks for null or empty before using it.
     */
    List<SkuDetails> mDetails;
    private Handler handler;

    public static BuySubscriptionFragment newInstance() {
        Log.d("BillingTest","new Instance");
        return new BuySubscriptionFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is hidden only by onSuccess with a non-null list or by onError, so the host
        // must call back one of them.
        loadingDialogUtil = new LoadingDialogUtil();
        loadingDialogUtil.showLoadingDialog(getActivity());
        // The handler is bound to the looper of the thread running onCreate, so runnables posted
        // to it update views on that thread.
        handler=new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_subscription, container, false);
    }

    private void makeTerms(TextView textView, String introPrice, String yearlyPrice, String monthlyPrice) {

        final AppConfig appConfig = (AppConfig) ((IMainApp) getActivity().getApplication()).getConfigManager().getAppConfig();
        final boolean isMng = appConfig.getGaType().equals("mng");

        // The format arguments go in the order intro, monthly, yearly, which differs from this
        // method's parameter order; a suffix chosen by the "mng" check is then appended.
        String termsMsg=getResources().getString(R.string.subscription_options_subject_terms_msg,introPrice,monthlyPrice,yearlyPrice);
        termsMsg = termsMsg+getResources().getString(isMng?
                R.string.subscription_options_subject_terms_msg_mng:R.string.subscription_options_subject_terms_msg_tribune);

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(termsMsg);
        // Only the first occurrence of each phrase is linked; a phrase that is missing gives -1
        // and is skipped.
        int termsTextPosition = termsMsg.indexOf(TERMS_TEXT);
        int arbitrationTextPosition = termsMsg.indexOf(ARBITRATION_TEXT);
        int tribuneTermsPosition = termsMsg.indexOf(TRIBUNE_TERMS_TEXT);

        if(termsTextPosition!=-1){
            spanTxt.setSpan(setClickableSpan(getResources().getString(R.string.terms_link_mng)),termsTextPosition,(termsTextPosition+TERMS_TEXT.length()),0);
        }
        if (arbitrationTextPosition!=-1) {
            spanTxt.setSpan(setClickableSpan(getResources().getString(R.string.arbitration_link_mng)), arbitrationTextPosition,arbitrationTextPosition+ARBITRATION_TEXT.length(), 0);
        }
        if (tribuneTermsPosition!=-1){
            spanTxt.setSpan(setClickableSpan(getResources().getString(R.string.terms_link_tribune)), tribuneTermsPosition,tribuneTermsPosition+TRIBUNE_TERMS_TEXT.length(), 0);
        }
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionMonthly = view.findViewById(R.id.action_monthly);
        actionMonthlyDesc = view.findViewById(R.id.action_monthly_desc);
        actionYearly = view.findViewById(R.id.action_yearly);
        priceMessage = view.findViewById(R.id.price_message);
        termsMessage = view.findViewById(R.id.terms_message);
        termsPriceNoticeMessage = view.findViewById(R.id.terms_price_notice_message);
        accessMessage = view.findViewById(R.id.access_message);
        tvCancelAnyTime = view.findViewById(R.id.tv_cancel_any_time);
        actionYearlyFullPriceLabel = view.findViewById(R.id.action_yearly_full_price);
        secondOfferContainer = view.findViewById(R.id.secondOfferContainer);
        savingsText = view.findViewById(R.id.savings_price_text);
        TextView actionLearnMore = view.findViewById(R.id.action_learn_more);
        actionLearnMore.setText(makeLearnMoreText());

        actionMonthly.setOnClickListener(this);
        actionYearly.setOnClickListener(this);
        actionLearnMore.setOnClickListener(this);

        FragmentInteraction actionListener = listener;
        // The callback comes back to onSuccess or onError on this fragment; the listener is
        // whatever onAttach captured.
        actionListener.subsOptionsGetDetails(this);

    }

    private String calculateIntroYearlySavingsPercentage(String yearlyFullPriceString, String introPriceString){
        // Everything but digits and dots is stripped; for example "$29.99" becomes 29.99. Both
        // strings must still parse as a number.
        Float introPrice = new Float(introPriceString.replaceAll("[^0-9.]",""));
        Float fullPrice = new Float(yearlyFullPriceString.replaceAll("[^0-9.]",""));

        // Example: intro 29.99 and full price 59.99 give 29.99/59.99 = 0.49992, so 100 - 49.992 =
        // 50.008 rounds to 50 and the method returns "50".
        return String.valueOf((int)Math.round(100.0-((introPrice/fullPrice))*100.0));
    }

    @Override
    public String getFragmentTag() {
        return "buy-subscription-fragment";
    }

    /**
     * Set only when the attaching context implements FragmentInteraction, and cleared in onDetach.
     */
    private FragmentInteraction listener;

    TextView actionMonthly;
    TextView actionMonthlyDesc;
    TextView actionYearly;
    TextView actionYearlyFullPriceLabel;
    TextView savingsText;
    TextView priceMessage;
    TextView termsMessage;
    TextView termsPriceNoticeMessage;
    TextView accessMessage;
    TextView tvCancelAnyTime;
    ConstraintLayout secondOfferContainer;

    private LoadingDialogUtil loadingDialogUtil;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if  (context instanceof FragmentInteraction) {
            listener = (FragmentInteraction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        Log.d("BillingTest","onDetach called");
    }

    /**
     * Implemented by the hosting activity; purchase receives a SKU id taken from mDetails.
     */
    public interface FragmentInteraction {
        void subsOptionsPurchase(String skuId);
        void subsOptionsLearnMore();
        void subsOptionsGetDetails(IapResponseListener iapResponseListener);
    }

    private CharSequence makeLearnMoreText() {

        // The whole learn-more string is a single part drawn in the app's primary color.
        TextFormatter.TextStyle primaryStyle = new TextFormatter.TextStyle(
                ContextCompat.getColor(getActivity(), R.color.primary),
                false,
                0);

        TextFormatter.TextStyle[] styles = {primaryStyle};

        return new TextFormatter().parts(
                getString(R.string.subscription_options_action_learn_more)
        ).format(styles);
    }

    private CharSequence makeActionsText(String price, String period) {

        TextFormatter.TextStyle primaryStyle = new TextFormatter.TextStyle(
                0,
                true,
                0);

        TextFormatter.TextStyle secondaryStyle = new TextFormatter.TextStyle(
                0,
                false,
                0.875f);

        TextFormatter.TextStyle[] styles = {primaryStyle, secondaryStyle};

        // Parts and styles pair up by position: price takes the first style and period the second.
        return new TextFormatter().parts(price, period).format(styles);
    }


    /**
     * Returns the index of the first SKU with a non-null id whose ISO-8601 period equals the
     * argument, or -1 when none matches.
     */
    private Integer getOfferIndexBySubscriptionPeriod(String period) {

        for(int i = 0; i < mDetails.size(); i++) {
            if(mDetails.get(i).getSku() != null && mDetails.get(i).getSubscriptionPeriod().equals(period)) {
                return i;
            }
        }

        return -1;
    }

    private void openWebView(String url){
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("web_url_param", url);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.action_learn_more) {
            FragmentInteraction learnActionListener = listener;
            learnActionListener.subsOptionsLearnMore();
        } else if (viewId == R.id.action_monthly) {
            FragmentInteraction optionsPurchaseListener = listener;
            // Taps before the details arrive, or when the list is empty, are ignored.
            if(mDetails != null && !mDetails.isEmpty()) {
                optionsPurchaseListener.subsOptionsPurchase(this.mDetails.get(getOfferIndexBySubscriptionPeriod("P1M")).getSku());
            }
        } else if (viewId == R.id.action_yearly) {
            FragmentInteraction optionsPurchaseYearlyListener = listener;
            if(mDetails != null && !mDetails.isEmpty()) {
                optionsPurchaseYearlyListener.subsOptionsPurchase(this.mDetails.get(getOfferIndexBySubscriptionPeriod("P1Y")).getSku());
            }
        }

    }

    @Override
    public void onSuccess(final List<SkuDetails> details) {
        Activity activity = getActivity();
        // The list is stored even when the activity is gone, so later taps can still find it.
        this.mDetails = details;
        if(activity == null) {
            Log.d("BillingTest","Activity null");
            return;
        }
        if(this.mDetails!=null){
            loadingDialogUtil.hideLoadingDialog();
            // The worker thread only posts to the handler, so every view update below runs on the
            // handler's thread.
            Thread thread = new Thread() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mDetails.size()>0) {
                                // These prices build up across the loop: priceMONTH holds the
                                // latest monthly price seen so far, so a yearly SKU listed before
                                // the monthly one gets an empty monthly price in its title.
                                String priceMONTH="";
                                String priceYEAR="";
                                String splPrice = "";

                                Log.d("BillingTest", "skuSize: " + mDetails.size());
                                for (int i = 0; i < mDetails.size(); i++) {
                                    final SkuDetails skuDetails = mDetails.get(i);
                                    if (skuDetails.getSubscriptionPeriod().equals("P1M")) {
                                        priceMONTH = skuDetails.getPrice();
                                    }

                                    // Optional custom texts; 0 when the resource is not defined
                                    int monthlyTitleId = getResources().getIdentifier("monthly_subscription_custom_title", "string", getContext().getPackageName());
                                    // Both yearly resources must exist for the intro-offer layout
                                    // to be used further down.
                                    int yearlyTitleId = getResources().getIdentifier("yearly_subscription_custom_title", "string", getContext().getPackageName());
                                    int yearlySubTermsId = getResources().getIdentifier("yearly_subscription_terms_full_price_notice_message", "string", getContext().getPackageName());

                                    skuDetails.getPriceCurrencyCode();

                                    // "%s" is replaced with the literal "local currency" rather
                                    // than with a formatted price.
                                    String termsMsgTxt = getString(R.string.subscription_options_terms_msg).replace("%s", "local currency");

                                    priceMessage.setText(termsMsgTxt);

                                    String title;
                                    String description;
                                    String periodPrice;

                                    // A custom title has its "%s" replaced with the monthly price;
                                    // otherwise the store title and the monthly price are joined
                                    // with ": ".
                                    if(monthlyTitleId != 0) {
                                        title = getString(monthlyTitleId).replace("%s", priceMONTH);
                                    } else {
                                        title = skuDetails.getTitle() + ": " + priceMONTH;
                                    }
                                    description = skuDetails.getDescription();

                                    // Example: "Monthly: $9.99" becomes "Monthly: $9.99/month*"
                                    // with periodPrice "$9.99/month"; titles for other periods
                                    // just get "*".
                                    if (skuDetails.getSubscriptionPeriod().equals("P1M")) {
                                        title = title +"/month*";
                                        periodPrice = priceMONTH+"/month";
                                    }
                                    else {
                                        title = title +"*";
                                        periodPrice = priceMONTH;
                                    }
                                    Log.d("BillingTest", "title is " + title);

                                    try{
                                        // With no free trial, the plain subscribe message is
                                        // shown. With a trial, the access-limited message is shown
                                        // along with a cancel-anytime line, which is formatted
                                        // with periodPrice only when its template holds "%s".
                                        // Errors are logged, and the loop goes on.
                                        if(TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())){
                                            accessMessage.setText(getString(R.string.subscription_options_subscribe_msg));
                                        } else {
                                            String accessLimitMsg = getString(R.string.subscription_options_access_limited_msg);
                                            String appendMsg =getString(R.string.subscription_price_append);
                                            accessMessage.setText(accessLimitMsg);
                                            tvCancelAnyTime.setText(appendMsg.contains("%s") ? String.format(appendMsg,periodPrice) : appendMsg);
                                        }
                                    }catch (Exception e){
                                        Log.e("BillingTestError", "ErrorMSG: "+e.getMessage() );
                                        Log.e("BillingTestError", "ErrorCause: "+e.getCause() );
                                    }

                                    Log.d("BillingTest", "title is " + title +"desc is "+ description);


                                    if (skuDetails.getSubscriptionPeriod().equals("P1M")) {
                                        actionMonthly.setVisibility(View.VISIBLE);
                                        // The store description is shown only when no custom
                                        // monthly title overrides it.
                                        if(monthlyTitleId == 0) {
                                            actionMonthlyDesc.setText(description);
                                        }
                                        actionMonthly.setText(title);
                                        Log.d("BillingTest","Text set to actionMonthly");
                                    } else if (skuDetails.getSubscriptionPeriod().equals("P1Y")) {
                                        // The yearly full price and intro price are kept for the
                                        // terms and savings text built after the loop.
                                        priceYEAR = skuDetails.getPrice();
                                        splPrice = skuDetails.getIntroductoryPrice();

                                        actionYearly.setVisibility(View.VISIBLE);

                                        // The intro layout shows the second offer container, the
                                        // full yearly price label, the title formatted with the
                                        // intro price and the terms formatted with the full price;
                                        // errors here are logged and skipped.
                                        if(yearlyTitleId != 0 && yearlySubTermsId != 0) {
                                            try {
                                                secondOfferContainer.setVisibility(View.VISIBLE);

                                                String introTitle = getString(yearlyTitleId);
                                                String introTerms = getString(yearlySubTermsId);

                                                actionYearlyFullPriceLabel.setText(priceYEAR);
                                                actionYearly.setText(introTitle.contains("%s") ? String.format(introTitle, splPrice):introTitle);
                                                termsPriceNoticeMessage.setText(introTerms.contains("%s") ? String.format(introTerms, priceYEAR) : introTerms);
                                            } catch (Exception e){
                                                Log.d("BillingTestError", "ErrorMSG: "+e.getMessage() );
                                                Log.d("BillingTestError", "ErrorCause: "+e.getCause() );
                                            }
                                        } else {
                                            // Without both custom resources, the yearly button
                                            // shows the title and description as two styled parts.
                                            actionYearly.setText(makeActionsText(title, description));
                                        }
                                    }

                                }
                                // The intro price is passed first, to match the order makeTerms
                                // takes.
                                makeTerms(termsMessage, splPrice, priceYEAR, priceMONTH);
                                String savingAmount = calculateIntroYearlySavingsPercentage(priceYEAR, splPrice);
                                // For example, "50" is shown as "50% savings".
                                savingsText.setText(savingAmount+"% savings");
                            }else{
                                // An empty list only shows a toast; the loading dialog was already
                                // hidden above.
                                Toast.makeText(getActivity(), "No subscriptions available",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            };
            thread.start();
        }

    }

    @Override
    public void onError(String message) {
        // The error message is not shown; only the loading dialog is removed.
        loadingDialogUtil.hideLoadingDialog();
    }

    /**
     * Each span opens its link in WebViewActivity; the context is captured when the span is built,
     * to resolve the link color.
     */
    private ClickableSpan setClickableSpan(final String link) {
        final Context context=getContext();
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // The underline and link color are reapplied on every draw, over the default span
                // look.
                textPaint.setUnderlineText(true);
                textPaint.setColor(ContextCompat.getColor(context,R.color.link));
            }

            @Override
            public void onClick(View textView) {
                openWebView(link);
            }
        };
        return clickableSpan;
    }


}
