/*
 * Drives a registration form inside an Android fragment, checking each field as the user types and
 * moves focus, and handing a complete request to the host activity. Each field has a text stream
 * that clears that field's error subject, and a focus stream that validates on blur and is merged
 * with the same subject. Nine streams feed one combineLatest that builds a ViewState, which sets
 * the button's enabled state, the focused field's error and the host's progress indicator. A click
 * re-validates, and if that passes it raises progress and passes a LoginHelper through
 * Interaction. A paywall-manager flag switches the form between a name layout and a layout with
 * zip code, password confirmation and terms text.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.maincontroller.R;
import com.selrator.utils.Intents;
import com.selrator.utils.RxBindings;
import com.selrator.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func9;
import rx.subjects.BehaviorSubject;

public class EmailRegistrationFragment extends Fragment {
    
    /**
     * Contract the host activity must implement; onAttach casts the host to it through
     * Utils.castOrThrow. The host supplies the password pattern, which is read again on every
     * validation, and receives both the request and progress changes.
     */
    public interface Interaction {
        void connectForResgistration(LoginHelper login);

        Pattern getRegistrationPasswordPatternFromClient();
        void showProgress(boolean show);
    }

    /**
     * Assigned in onAttach and cleared in onDetach; validators, the click handler and
     * onViewStateChanged all dereference it, so none of them may run after detach.
     */
    private Interaction interaction;

    private TextInputLayout firstName;
    private TextInputLayout lastName;
    private TextInputLayout email;

    private TextInputLayout zipCode;
    private TextInputLayout password;
    private TextInputLayout reEnterPassword;

    private TextView createAccountDesc;
    private Button registerButton;

    /**
     * Seeded with null so it can contribute a value to combineLatest from the start; null means no
     * error. It is merged into the email validation stream, so pushing a message shows it and
     * pushing null clears it.
     */
    private BehaviorSubject<String> mSignupValidation = BehaviorSubject.create((String) null);

    private BehaviorSubject<String> mZipCodeValidation = BehaviorSubject.create((String) null);

    private BehaviorSubject<String> mPasswordValidation = BehaviorSubject.create((String) null);

    private BehaviorSubject<String> mReEnterPasswordValidation = BehaviorSubject.create((String) null);

    /**
     * Seeded false; the click handler pushes true before sending a request, and the host pushes
     * later states through updateUI.
     */
    private BehaviorSubject<Boolean> progressChanges = BehaviorSubject.create(false);

    /**
     * Holds the single combineLatest subscription; it is released in both onDestroyView and
     * onDetach, and nulling it makes the second release a no-op.
     */
    private Subscription subscription = null;

    /**
     * On newer platforms the framework calls this overload, which in turn calls the Activity
     * overload, so the cast may run twice; repeating the assignment is harmless.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interaction = Utils.castOrThrow(context, Interaction.class);
    }
    
    /**
     * Older platforms call only this overload, so the host is captured here as well.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        interaction = Utils.castOrThrow(activity, Interaction.class);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        interaction = null;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancseState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing here stops view states from touching widgets that belong to a destroyed
        // view hierarchy.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstName = (TextInputLayout) view.findViewById(R.id.first_input_layout);
        lastName = (TextInputLayout) view.findViewById(R.id.last_input_layout);
        email = (TextInputLayout) view.findViewById(R.id.email_input_layout);

        zipCode = (TextInputLayout) view.findViewById(R.id.zip_code_input_layout);
        password = (TextInputLayout) view.findViewById(R.id.pass_input_layout);
        reEnterPassword = (TextInputLayout) view.findViewById(R.id.re_enter_pass_input_layout);

        createAccountDesc = (TextView)view.findViewById(R.id.create_account_desc);

        registerButton = (Button) view.findViewById(R.id.action_signup);

        // Focus and the keyboard go to the first-name field before the layout switch below runs.
        firstName.requestFocus();
        Utils.openSoftKeyboard(getActivity(), (EditText)view.findViewById(R.id.first_name));

        // When this flag is set, the name fields are hidden and zip code, confirmation and
        // description appear; the same flag is read again for button enablement and description
        // setup.
        if (((IMainApp)(getActivity().getApplication())).getMainAppController().getPaywallManager().shouldSetupAccountDescriptionsInRegistration()) {
            firstName.setVisibility(View.GONE);
            lastName.setVisibility(View.GONE);

            zipCode.setVisibility(View.VISIBLE);
            reEnterPassword.setVisibility(View.VISIBLE);

            createAccountDesc.setVisibility(View.VISIBLE);
        }

        // changes in the fields
        Observable<CharSequence> emailChanges = RxBindings.textChanges(email.getEditText()).doOnNext(new Action1<CharSequence>() {
            @Override public void call(CharSequence charSequence) {
                // Any keystroke in email clears its pending error, so a stale message vanishes
                // while the user edits.
                mSignupValidation.onNext(null);
            }
        });

        Observable<CharSequence> zipCodeChanges = RxBindings.textChanges(zipCode.getEditText()).doOnNext(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                mZipCodeValidation.onNext(null);
            }
        });

        Observable<CharSequence> passwordChanges = RxBindings.textChanges(password.getEditText()).doOnNext(new Action1<CharSequence>() {
            @Override public void call(CharSequence charSequence) {
                mPasswordValidation.onNext(null);
                // Any change to the password empties the confirmation field, which forces it to be
                // retyped; that setText also fires the confirmation text stream, clearing its
                // error.
                reEnterPassword.getEditText().setText("");
            }
        });

        Observable<CharSequence> reEnterPasswordChanges = RxBindings.textChanges(reEnterPassword.getEditText()).doOnNext(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                mReEnterPasswordValidation.onNext(null);
            }
        });

        // The flag is an AtomicBoolean because an anonymous class can capture only final locals.
        // The first focus gain yields null; after that, every focus event validates. For example,
        // gain gives null, loss validates and sets the flag, and a later regain validates again.
        final AtomicBoolean emailHasBeenFocused = new AtomicBoolean(false);
        Observable<String> emailValidation = RxBindings.focusChanges(email.getEditText()).map(new Func1<Boolean, String>() {
            @Override public String call(Boolean hasFocus) {

                // At this point, we either lost the focus, or it had been focused
                // and then lost focus.  Either way, it's time to validate
                if (hasFocus && emailHasBeenFocused.get() == false) {
                    return null; // it was just gained, give a break
                }

                emailHasBeenFocused.set(true);
                // The blank check uses trimmed text, but validateField matches the untrimmed text,
                // so surrounding spaces still reach the pattern.
                String emailValue = email.getEditText().getText().toString().trim();

                if (!TextUtils.isEmpty(emailValue)) {

                    if (!validateField(email.getEditText(), Common.emailPattern, true)) {
                        return getString(R.string.invalid_email_address);
                    }

                } else {

                    return getString(R.string.login_field_cannot_be_blank);

                }

                return null;
            }
        }).mergeWith(mSignupValidation);

        final AtomicBoolean zipHasBeenFocused = new AtomicBoolean(false);
        Observable<String> zipCodeValidation = RxBindings.focusChanges(zipCode.getEditText()).map(new Func1<Boolean, String>() {
            @Override
            public String call(Boolean hasFocus) {

                // At this point, we either lost the focus, or it had been focused
                // and then lost focus.  Either way, it's time to validate
                if (hasFocus && zipHasBeenFocused.get() == false) {
                    return null; // it was just gained, give a break
                }

                zipHasBeenFocused.set(true);
                String emailValue = zipCode.getEditText().getText().toString().trim();

                if (!TextUtils.isEmpty(emailValue)) {
                    // An empty resource string leaves the pattern null, and validateField then
                    // accepts any non-empty value. The pattern is compiled again on every focus
                    // event.
                    String zipCodeValidationRegex = getString(R.string.email_validation_regex);
                    Pattern zipCodeValidationPattern = null;
                    if(!zipCodeValidationRegex.isEmpty()) {
                        zipCodeValidationPattern = Pattern.compile(zipCodeValidationRegex);
                    }

                    if (!validateField(zipCode.getEditText(), zipCodeValidationPattern, true)) {
                        return getString(R.string.invalid_zip_code);
                    }

                } else {

                    return getString(R.string.login_field_cannot_be_blank);

                }

                return null;
            }
        }).mergeWith(mZipCodeValidation);

        final AtomicBoolean pwHasBeenFocused = new AtomicBoolean(false);
        Observable<String> passwordValidation = RxBindings.focusChanges(password.getEditText()).map(new Func1<Boolean, String>() {
            @Override public String call(Boolean hasFocus) {

                // At this point, we either lost the focus, or it had been focused
                // and then lost focus.  Either way, it's time to validate
                if (hasFocus && pwHasBeenFocused.get() == false) {
                    return null; // it was just gained, give a break
                }

                pwHasBeenFocused.set(true);
                String passwordValue = password.getEditText().getText().toString().trim();

                if (!TextUtils.isEmpty(passwordValue)) {

                    // A null pattern from the host means any non-empty password passes.
                    if (!validateField(password.getEditText(), interaction.getRegistrationPasswordPatternFromClient(), true)) {
                        return getString(R.string.invalid_registration_password);
                    }

                } else {

                    return getString(R.string.login_field_cannot_be_blank);

                }

                return null;
            }
        }).mergeWith(mPasswordValidation);

        final AtomicBoolean reEnterPwHasBeenFocused = new AtomicBoolean(false);
        Observable<String> reEnterPasswordValidation = RxBindings.focusChanges(reEnterPassword.getEditText()).map(new Func1<Boolean, String>() {
            @Override public String call(Boolean hasFocus) {

                // At this point, we either lost the focus, or it had been focused
                // and then lost focus.  Either way, it's time to validate
                if (hasFocus && reEnterPwHasBeenFocused.get() == false) {
                    return null; // it was just gained, give a break
                }

                reEnterPwHasBeenFocused.set(true);
                String reEnterPasswordValue = reEnterPassword.getEditText().getText().toString().trim();

                // The order is blank check, then the pattern check on the confirmation, then
                // equality with the password. The first failure is the message returned.
                if (!TextUtils.isEmpty(reEnterPasswordValue)) {

                    if (!validateField(reEnterPassword.getEditText(), interaction.getRegistrationPasswordPatternFromClient(), true)) {
                        return getString(R.string.invalid_registration_password);
                    }

                    // The locals shadow the fields, so the fields are reached through
                    // EmailRegistrationFragment.this. The comparison is on untrimmed text, so
                    // "abc" against "abd" returns the mismatch message.
                    String password = EmailRegistrationFragment.this.password.getEditText().getText().toString();
                    String reEnterPassword = EmailRegistrationFragment.this.reEnterPassword.getEditText().getText().toString();

                    if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(reEnterPassword)) {
                        if (!password.equals(reEnterPassword)) {
                            return getString(R.string.invalid_password_mismatch);
                        }
                    }

                } else {

                    return getString(R.string.login_field_cannot_be_blank);

                }

                return null;
            }
        }).mergeWith(mReEnterPasswordValidation);

        // Hey observable, send a view state with the current input field value
        subscription = Observable.combineLatest(emailChanges, zipCodeChanges, passwordChanges, reEnterPasswordChanges, emailValidation,
                                                zipCodeValidation, passwordValidation, reEnterPasswordValidation, progressChanges,
                new Func9<CharSequence, CharSequence, CharSequence, CharSequence, String, String, String, String, Boolean, ViewState>() {
            @Override
            public ViewState call(CharSequence emailText,  CharSequence zipCodeText, CharSequence passwordText, CharSequence reEnterPasswordText,
                                  String emailValidation, String zipCodeValidation, String passwordValidation, String reEnterPasswordValidation,
                                  Boolean progress) {
                ViewState viewState = new ViewState();
                viewState.loginText = emailText;
                viewState.zipCodeText = zipCodeText;
                viewState.passwordText = passwordText;
                viewState.reEnterPasswordText = reEnterPasswordText;
                viewState.loginValidationMessage = emailValidation;
                viewState.zipCodeValidationMessage = zipCodeValidation;
                viewState.passwordValidationMessage = passwordValidation;
                viewState.reEnterPasswordValidationMessage = reEnterPasswordValidation;
                viewState.showProgress = progress;

                return viewState;
            }
        }).subscribe(new Action1<ViewState>() {
            @Override
            public void call(ViewState viewState) {
                onViewStateChanged(viewState);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // allowEmpty is false here, so an empty email counts as invalid on click, unlike
                // the blur path, which reports it as blank.
                final boolean isEmailValid = validateField(email.getEditText(), Common.emailPattern, false);
                mSignupValidation.onNext(isEmailValid ? null : getString(R.string.invalid_email_address));

                final boolean isPasswordValid = validateField(password.getEditText(), interaction.getRegistrationPasswordPatternFromClient(), false);
                // The message here is invalid_password, which is not the
                // invalid_registration_password shown by the blur validators.
                mPasswordValidation.onNext(isPasswordValid ? null : getString(R.string.invalid_password));

                String zipCodeValidationRegex = getString(R.string.email_validation_regex);
                Pattern zipCodeValidationPattern = null;
                if (!zipCodeValidationRegex.isEmpty()) {
                    zipCodeValidationPattern = Pattern.compile(zipCodeValidationRegex);
                }

                // allowEmpty is true only when the zip field is not visible, so a hidden zip field
                // always passes. A visible one must be non-empty and match the pattern when one
                // exists.
                final boolean isZipCodeValid = validateField(zipCode.getEditText(), zipCodeValidationPattern, zipCode.getVisibility() != View.VISIBLE);
                mZipCodeValidation.onNext(isZipCodeValid ? null : getString(R.string.invalid_zip_code));

                // The confirmation field is not checked here. In the zip layout,
                // isLoginButtonEnabled already keeps the button disabled until the passwords are
                // equal.
                if (isEmailValid && isPasswordValid && isZipCodeValid) {
                    Utils.hideKeyboard(getActivity());

                    // Progress goes up before the request is sent; showProgress in ViewState also
                    // disables the button, which blocks a second click until the host pushes false
                    // through updateUI.
                    progressChanges.onNext(true);

                    // Raw, untrimmed text is read from every field, including the name or zip
                    // fields that may be hidden.
                    LoginHelper loginRequest =
                            new LoginHelper(email.getEditText().getText().toString(), password.getEditText().getText().toString(),
                                    firstName.getEditText().getText().toString(), lastName.getEditText().getText().toString(),
                                    zipCode.getEditText().getText().toString());

                    interaction.connectForResgistration(loginRequest);
                }
            }

        });

        if (((IMainApp)(getActivity().getApplication())).getMainAppController().getPaywallManager().shouldSetupAccountDescriptionsInRegistration()) {
            // The clickable description is built only in the layout where it is visible.
            setUpCreateAccountDesc();
        }
    }

    /**
     * Called for every combined ViewState. The button state is recomputed every time, but errors
     * are written only to the field that currently has focus, so unfocused fields keep their last
     * displayed error.
     */
    private void onViewStateChanged(ViewState viewState) {
        registerButton.setEnabled(viewState.isLoginButtonEnabled(getActivity(), ((IMainApp)(getActivity().getApplication())).getMainAppController().getPaywallManager().shouldSetupAccountDescriptionsInRegistration()));

        if (email.hasFocus()) {
            // The field is reset before the new message is set: hint animation off, error cleared
            // and error display off. A null message leaves the field with no error; a non-null one
            // is shown through setError.
            email.setHintAnimationEnabled(false);
            email.setError("");
            email.setErrorEnabled(false);

            email.setError(viewState.loginValidationMessage);
        }

        if (zipCode.hasFocus()) {
            zipCode.setHintAnimationEnabled(false);
            zipCode.setError("");
            zipCode.setErrorEnabled(false);

            zipCode.setError(viewState.zipCodeValidationMessage);
        }

        if (password.hasFocus()) {
            password.setHintAnimationEnabled(false);
            password.setError("");
            password.setErrorEnabled(false);

            password.setError(viewState.passwordValidationMessage);
        }

        if (reEnterPassword.hasFocus()) {
            reEnterPassword.setHintAnimationEnabled(false);
            reEnterPassword.setError("");
            reEnterPassword.setErrorEnabled(false);

            reEnterPassword.setError(viewState.reEnterPasswordValidationMessage);
        }

        // Forwarded on every state change, so the host can receive the same value several times in
        // a row.
        interaction.showProgress(viewState.showProgress);
    }

    /**
     * Returns true if field value is valid based on pattern parameter, if pattern null, return
     * true.
     *
     * @param field
     * @param pattern
     * @return True if valid value
     */
    private boolean validateField(EditText field, Pattern pattern, boolean allowEmpty) {
        // A null field counts as empty. With allowEmpty false and a null pattern, empty text still
        // returns true, because only the pattern can reject it.
        CharSequence text = (field == null) ? "" : field.getText();
        final boolean isEmpty = TextUtils.isEmpty(text);

        if (allowEmpty && isEmpty) {
            return true;
        }

        return (pattern == null || pattern.matcher(text).matches());
    }

    /**
     * Lets the host end or restart progress and relabel the button. A null or empty buttonText
     * keeps the current label. It must not run before onViewCreated, because registerButton is
     * assigned there.
     */
    public void updateUI(boolean showProgress, String buttonText) {
        progressChanges.onNext(showProgress);

        if (!TextUtils.isEmpty(buttonText)) {
            registerButton.setText(buttonText);
        }
    }

    /**
     * Builds the terms text from four resource parts plus a final period; the second and fourth
     * parts carry link styles that open the terms and privacy URLs.
     */
    private void setUpCreateAccountDesc() {

        String createAccountDesc1 = getString(R.string.login_create_account_desc1);
        String createAccountDesc2 = getString(R.string.login_create_account_desc2);
        String createAccountDesc3 = getString(R.string.login_create_account_desc3);
        String createAccountDesc4 = getString(R.string.login_create_account_desc4);

        String termsAndsConditionsText = getString(R.string.terms_of_service_url);
        String privacyPolicyText = getString(R.string.privacy_and_terms_url);

        TextFormatter.ClickableSpanCallback termsConditionsCallback = new TextFormatter.ClickableSpanCallback() {
            @Override
            public void onClick(View view) {
                // An empty URL resource makes the link do nothing instead of starting a browser
                // intent.
                if (!TextUtils.isEmpty(termsAndsConditionsText)) {
                    Intents.openWeb(getActivity(), termsAndsConditionsText);
                }
            }
        };

        TextFormatter.ClickableSpanCallback privacyPolicyCallback = new TextFormatter.ClickableSpanCallback() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(privacyPolicyText)) {
                    Intents.openWeb(getActivity(), privacyPolicyText);
                }
            }
        };

        TextFormatter.TextStyle evenStyle = new TextFormatter.TextStyle(
                0,
                false,
                0);

        TextFormatter.TextStyle oddStyle1 = new TextFormatter.TextStyle(
                ContextCompat.getColor(getActivity(), R.color.link),
                false,
                0,
                true,
                termsConditionsCallback);

        TextFormatter.TextStyle oddStyle2 = new TextFormatter.TextStyle(
                ContextCompat.getColor(getActivity(), R.color.link),
                false,
                0,
                true,
                privacyPolicyCallback);

        // Styles are listed in the same order as the parts: plain, terms link, plain, privacy
        // link, plain.
        CharSequence formatter = new TextFormatter().parts(
                createAccountDesc1,
                createAccountDesc2,
                createAccountDesc3,
                createAccountDesc4,
                ".")
                .format(
                        evenStyle,
                        oddStyle1,
                        evenStyle,
                        oddStyle2,
                        evenStyle
                );

        createAccountDesc.setText(formatter);

        // Without LinkMovementMethod, a TextView does not deliver touches to clickable spans, so
        // the links would not respond.
        createAccountDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // DTOs
    static class ViewState {
        CharSequence loginText;
        CharSequence firtNameText;
        CharSequence lastNameText;
        CharSequence zipCodeText;
        CharSequence passwordText;
        CharSequence reEnterPasswordText;
        String loginValidationMessage;
        String zipCodeValidationMessage;
        String passwordValidationMessage;
        String reEnterPasswordValidationMessage;
        boolean showProgress;

        boolean isLoginButtonEnabled(Context context, boolean setupAccountDesc) {
            if (setupAccountDesc) {
                return !(TextUtils.isEmpty(loginText) ||
                        TextUtils.isEmpty(zipCodeText) ||
                        TextUtils.isEmpty(passwordText) ||
                        TextUtils.isEmpty(reEnterPasswordText) ||
                        !passwordText.toString().equals(reEnterPasswordText.toString()) ||
                        loginValidationMessage != null ||
                        zipCodeValidationMessage != null ||
                        passwordValidationMessage != null ||
                        reEnterPasswordValidationMessage != null ||
                        showProgress);
            } else {
                return !(TextUtils.isEmpty(loginText) ||
                        TextUtils.isEmpty(passwordText) ||
                        loginValidationMessage != null ||
                        passwordValidationMessage != null ||
                        showProgress);
            }
        }
    }
}
