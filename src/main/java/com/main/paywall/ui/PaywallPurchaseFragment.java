/*
 * Shows the blocking paywall screen that asks the reader to buy a subscription or log in. The
 * static factory stores a Common.BlockingViewType in the arguments, and onCreateView reads it back
 * to pick the headline and description. The subscriber-only and special-section types get fixed
 * strings; other types take the limit-reached texts from PaywallConfig. onViewCreated sends
 * purchase and log-in taps to the host through the Interaction captured in onAttach, and disables
 * the log-in link when the host reports the user as logged in. The listener is held weakly, so
 * each use first checks that it is set and not cleared.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.main.paywall.PaywallConfig;
import com.main.paywall.TextFormatter;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.IConfigManager;
import com.selrator.maincontroller.R;
import com.evrerel.android.commons.util.Utils;

import java.lang.ref.WeakReference;

public class PaywallPurchaseFragment extends Fragment {

    /**
     * Bundle key that instance() writes and onCreateView reads back.
     */
    private static final String VIEW_TYPE_PARAM = "view_type";
    /**
     * Set only when the host implements Interaction. Otherwise it stays null, both taps do nothing
     * and the log-in link stays enabled. It is weak so the fragment does not keep the activity
     * alive.
     */
    private WeakReference<Interaction> interactionListener;

    /**
     * Passes the view type through arguments rather than a constructor, so the value survives the
     * framework recreating the fragment with its no-argument constructor.
     */
    public static PaywallPurchaseFragment instance(Common.BlockingViewType viewType) {
        Bundle args = new Bundle();
        args.putSerializable(VIEW_TYPE_PARAM, viewType);
        PaywallPurchaseFragment fragment = new PaywallPurchaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof Interaction) {
            interactionListener = new WeakReference<Interaction>((Interaction) context);
        }
        super.onAttach(context);
    }

    /**
     * Below API 23 the framework calls only this overload. On newer versions it is also reached
     * through super.onAttach(Context), so the listener can be assigned twice to the same host.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        if (activity instanceof Interaction) {
            interactionListener = new WeakReference<Interaction>((Interaction) activity);
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paywall_purchase, container, false);
        TextView hitYouLimitLabel = (TextView) view.findViewById(R.id.hit_you_limit_label);
        TextView purchaseOrLoginLabel = (TextView) view.findViewById(R.id.purchase_or_login_label);

        // Arguments are null when the fragment was built without instance(); both labels then keep
        // the layout's own text.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Object viewType = arguments.get(VIEW_TYPE_PARAM);
            if (viewType instanceof Common.BlockingViewType) {
                // For example, SubscriberOnly gives the subscriber-only headline with the
                // monthly-purchase text. Any other type that is neither of the two named here
                // falls through to the config texts.
                if (viewType == Common.BlockingViewType.SubscriberOnly) {
                    hitYouLimitLabel.setText(getString(R.string.subscriber_only_content));
                    purchaseOrLoginLabel.setText(getString(R.string.can_purchase_monthly));
                } else if (viewType == Common.BlockingViewType.SpecialSection) {
                    hitYouLimitLabel.setText(getString(R.string.special_content_label));
                    purchaseOrLoginLabel.setText(getString(R.string.special_content_description_label));
                } else {
                    updateViewFromConfig(purchaseOrLoginLabel, hitYouLimitLabel);
                }
            } else {
                if (viewType == Common.BlockingViewType.SpecialSection) {
                    hitYouLimitLabel.setText(getString(R.string.special_content_label));
                    purchaseOrLoginLabel.setText(getString(R.string.special_content_description_label));
                } else {
                    updateViewFromConfig(purchaseOrLoginLabel, hitYouLimitLabel);
                }

            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button purchaseButton = (Button) view.findViewById(R.id.purchase_button);
        TextView logInTextView = (TextView) view.findViewById(R.id.log_in_textview);
        Utils.disablePhoneLandscape(getActivity());
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-checks the weak reference at tap time because the host may have been
                // collected since attach.
                if (interactionListener != null && interactionListener.get() != null) {
                    interactionListener.get().gotoPurchaseSubscription();
                }
            }
        });
        logInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interactionListener != null && interactionListener.get() != null) {
                    interactionListener.get().gotoLogIn();
                }
            }
        });
        // The default log-in text is set first and replaced by the greyed, disabled logged-in
        // label only when the host says the user is signed in.
        logInTextView.setText(getLogInText());
        if (interactionListener != null && interactionListener.get() != null && interactionListener.get().isLoggedIn()) {
            logInTextView.setText(getString(R.string.logged_in));
            logInTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_disabled));
            logInTextView.setEnabled(false);
        }
    }

    /**
     * Prefers the paywall manager's custom log-in text when it is non-empty. Otherwise it formats
     * the have-account string with one TextFormatter style in R.color.underline.
     */
    private CharSequence getLogInText() {
        final CharSequence logInTextInPurchaseScreen = ((IMainApp) getActivity().getApplication()).getMainAppController()
                .getPaywallManager().getLogInTextInPurchaseScreen(getActivity());
        if (TextUtils.isEmpty(logInTextInPurchaseScreen)) {
            new TextFormatter.TextStyle(0, false, 0.0F);
            final TextFormatter.TextStyle[] styles = new TextFormatter.TextStyle[] {
                    new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.underline), false,
                            0.0F, true)
                    };
            return new TextFormatter().parts(getString(R.string.have_account)).format(styles);
        } else {
            return  ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().getLogInTextInPurchaseScreen(getActivity());
        }
    }

    /**
     * Replaces the labels with PaywallConfig's limit-reached title and text, each only when
     * non-empty, so a blank config value keeps the layout's text. It returns without changes when
     * the activity is gone or finishing, or when the config manager or paywall section is null.
     */
    private void updateViewFromConfig(final TextView purchaseOrLoginLabel, final TextView hitYouLimitLabel) {
        Activity context = getActivity();
        if (context != null && !context.isFinishing()) {
            final IConfigManager configManager = ((IMainApp) getActivity().getApplicationContext()).getConfigManager();
            String limitReachedTitle, limitReachedText;
            if (configManager != null) {
                final PaywallConfig paywallConfig = ((AppConfig) configManager.getAppConfig()).getPaywall();
                if (paywallConfig != null) {
                    limitReachedTitle = paywallConfig.getLimitReachedTitle();
                    limitReachedText = paywallConfig.getLimitReachedText();

                    if (!TextUtils.isEmpty(limitReachedTitle) && hitYouLimitLabel != null) {
                        hitYouLimitLabel.setText(limitReachedTitle);
                    }
                    if (!TextUtils.isEmpty(limitReachedText) && purchaseOrLoginLabel != null) {
                        purchaseOrLoginLabel.setText(limitReachedText);
                    }
                }
            }
        }
    }

    /**
     * Host callbacks. isLoggedIn is read once in onViewCreated, so a later log-in does not refresh
     * the link while the view exists.
     */
    public interface Interaction {
        void gotoPurchaseSubscription();
        void gotoLogIn();
        boolean isLoggedIn();
    }
}
