/*
 * Shows the registration screen. It hands the host an e-mail LoginHelper and builds the
 * have-account link. When the paywall manager asks for it, it also builds an account description
 * with tappable terms and privacy links. The host is captured as Interaction in onAttach and
 * cleared in onDetach. onViewCreated and the click handler therefore run only while the fragment
 * is attached.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.selrator.utils.Intents;
import com.selrator.utils.Utils;

public class RegistrationFragment extends Fragment {
    /**
     * Host callbacks, set between onAttach and onDetach.
     */
    private Interaction interaction;
    private View registrationVariantsContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interaction = Utils.castOrThrow(context, Interaction.class);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        interaction = Utils.castOrThrow(activity, Interaction.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        interaction = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registrationVariantsContainer = view.findViewById(R.id.registration_variants);

        // Gives the host a LoginHelper for the EMAIL provider each time the view is created.
        interaction.registerWith(new LoginHelper(LoginHelper.Provider.EMAIL));

        TextView haveAccountView = (TextView) view.findViewById(R.id.action_have_account);
        haveAccountView.setText(makeSignInText());
        haveAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.gotoLogin();
            }
        });
        TextView createAccountDescView = (TextView) view.findViewById(R.id.create_account_desc);
        // The description with legal links is built only when the paywall manager requests it;
        // otherwise the view keeps its layout text.
        if (((IMainApp) getActivity().getApplication()).getMainAppController()
                .getPaywallManager().shouldSetupAccountDescriptionsInRegistration()) {
            setUpCreateAccountDesc(createAccountDescView);
        }
    }

    /**
     * Styles pair with parts by index: part1 gets the plain style and part2 the R.color.link
     * style. Adding a part needs a matching style in the same position.
     */
    private CharSequence makeSignInText() {
        final TextFormatter.TextStyle[] styles = new TextFormatter.TextStyle[] {
                    new TextFormatter.TextStyle(0, false, 0.0F),
                    new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false,
                            0.0F, true)
        };
        return new TextFormatter().parts(getString(R.string.login_have_account_part1),
                getString(R.string.login_have_account_part2)).format(styles);
    }

    /**
     * Joins four resource strings and a final period into one text. Its five styles line up by
     * index: plain, terms link, plain, privacy link, plain. So part2 opens the terms URL and part4
     * the privacy URL. Any change to the number or order of parts needs the same change to styles.
     */
    private void setUpCreateAccountDesc(TextView createAccountDescView) {
        String part1 = getString(R.string.login_create_account_desc1);
        String part2 = getString(R.string.login_create_account_desc2);
        String part3 = getString(R.string.login_create_account_desc3);
        String part4 = getString(R.string.login_create_account_desc4);
        final String termsAndsConditionsText = getString(R.string.terms_of_service_url);
        final String privacyPolicyText = getString(R.string.privacy_and_terms_url);

        final TextFormatter.TextStyle textSpan =  new TextFormatter.TextStyle(0,
                false, 0.0F);
        final TextFormatter.TextStyle termsAndConditionsSpan =  new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false,
                0.0F, true, new TextFormatter.ClickableSpanCallback() {
            @Override
            public void onClick(View widget) {
                // The URL is checked at tap time, so an empty resource string makes the link do
                // nothing.
                if(!TextUtils.isEmpty(termsAndsConditionsText)){
                    Intents.openWeb(getActivity(), termsAndsConditionsText);
                }
            }
        });
        final TextFormatter.TextStyle privacyPolicySpan =  new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false,
                0.0F, true, new TextFormatter.ClickableSpanCallback() {
            @Override
            public void onClick(View widget) {
                if(!TextUtils.isEmpty(privacyPolicyText)){
                    Intents.openWeb(getActivity(), privacyPolicyText);
                }
            }
        });
        final TextFormatter.TextStyle[] styles = new TextFormatter.TextStyle[] {
                textSpan,
                termsAndConditionsSpan,
                textSpan,
                privacyPolicySpan,
                textSpan
        };
        createAccountDescView.setText(new TextFormatter().parts(part1, part2, part3, part4, ".").format(styles));
        // Without LinkMovementMethod the clickable spans inside the TextView would not receive
        // taps.
        createAccountDescView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * gotoLogin runs on the have-account tap; registerWith runs once per onViewCreated.
     */
    public interface Interaction {
        void gotoLogin();

        void registerWith(LoginHelper loginHelper);
    }
}
