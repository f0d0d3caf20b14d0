/*
 * Runs an email and password login screen, where one RxJava combineLatest stream sets whether the
 * login button is enabled and which field errors show. The stream joins the text changes,
 * focus-driven validation, validation messages pushed by hand, and a progress flag. The host
 * context must implement Interaction. It supplies the password pattern, receives a LoginHelper for
 * email, Google or FB login, and is told whether to show progress. onViewCreated wires the stream
 * and the click handlers, and onDetach unsubscribes the stream. The host calls updateUI to drive
 * the progress flag and relabel the login button.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.dorbeza.config.AccountConfig;
import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.maincontroller.R;
import com.selrator.utils.RxBindings;
import com.selrator.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.subjects.BehaviorSubject;

public class LoginFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; every click handler and state update dereferences
     * it, so they assume the fragment is attached.
     */
    private Interaction interaction;

    private TextInputLayout email;
    private TextInputLayout password;
    private Button loginButton;
    private Button fbLoginButton;
    private Button sWGLoginButton;
    private Button auth0LoginButton;

    /**
     * Holds the combineLatest subscription built in onViewCreated; it is replaced when the view is
     * recreated and released in onDetach.
     */
    private Subscription subscription;
    private Context context;

    public interface Interaction {

        void gotoRestorePassword();

        void gotoSignUp();

        Pattern getPasswordPatternFromClient();

        void connectForLogin(LoginHelper loginHelper);

        void showProgress(boolean show);
    }

    /**
     * Messages pushed directly into the validation streams, where null means no error; their
     * initial null gives combineLatest a first value before any focus change.
     */
    private BehaviorSubject<String> mLoginValidation;
    private BehaviorSubject<String> mPasswordValidation;

    /**
     * Starts FALSE so combineLatest has a value at once; true keeps the login button disabled
     * until updateUI sends false.
     */
    private BehaviorSubject<Boolean> progressChanges;

    public LoginFragment() {
        mLoginValidation = BehaviorSubject.create((String)null);
        mPasswordValidation = BehaviorSubject.create((String)null);
        progressChanges = BehaviorSubject.create(Boolean.FALSE);
        subscription = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement Interaction.
        interaction = (Interaction) activity;
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interaction = (Interaction) context;
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interaction = null;

        // Unsubscribing stops further onViewStateChanged calls, which would otherwise reach the
        // interaction that was just nulled.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().trackAuthenticationView();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppConfig appConfig = (AppConfig) ((IMainApp) getActivity().getApplication()).getConfigManager().getAppConfig();

        email = (TextInputLayout) view.findViewById(R.id.email_input_layout);
        password = (TextInputLayout) view.findViewById(R.id.pass_input_layout);

        TextView btnForgotPassword = (TextView) view.findViewById(R.id.action_forgot_password);
        TextView btnSignUp = (TextView) view.findViewById(R.id.action_sign_up);
        loginButton = (Button) view.findViewById(R.id.action_login);
        sWGLoginButton = (Button) view.findViewById(R.id.action_swg);
        fbLoginButton = (Button) view.findViewById(R.id.action_fb);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnSignUp.getLayoutParams();
        // Each text emission clears the email message, so typing hides an earlier error until the
        // next focus change or login click.
        Observable<CharSequence> emailChanges = RxBindings.textChanges(email.getEditText())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        mLoginValidation.onNext(null);
                    }
                });

        Observable<CharSequence> passwordChanges = RxBindings.textChanges(password.getEditText())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        mPasswordValidation.onNext(null);
                    }
                });

        // False until the email field sees its first non-gain event. The first focus gain yields
        // no error, and every later event runs validation. For example, gain gives null, loss
        // checks the text, and a second gain checks it again.
        final AtomicBoolean emailFocus = new AtomicBoolean(false);
        Observable<String> emailValidations = RxBindings.focusChanges(email.getEditText())
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean hasFocus) {
                        if (hasFocus && !emailFocus.get()) {
                            return null;
                        } else {
                            emailFocus.set(true);
                            String emailStr = email.getEditText().getText().toString().trim();
                            if (TextUtils.isEmpty(emailStr)) {
                                return getString(R.string.login_field_cannot_be_blank);
                            } else {
                                // Emptiness was already handled on the trimmed text, so this call
                                // only tests the untrimmed text against the email pattern.
                                if (!validateField(email.getEditText(), Common.emailPattern,true)) {
                                    return getString(R.string.invalid_email_address);
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }).mergeWith(mLoginValidation);

        final AtomicBoolean pwFocus = new AtomicBoolean(false);
        Observable<String> passwordValidations = RxBindings.focusChanges(password.getEditText())
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean hasFocus) {
                        if (hasFocus && !pwFocus.get()) {
                            return null;
                        } else {
                            pwFocus.set(true);
                            String pwStr = password.getEditText().getText().toString().trim();
                            if (TextUtils.isEmpty(pwStr)) {
                                return getString(R.string.login_field_cannot_be_blank);
                            } else {
                                // The pattern comes from the host on every check; a null pattern
                                // accepts any non-empty text.
                                if (!validateField(password.getEditText(), interaction.getPasswordPatternFromClient(),true)) {
                                    return getString(R.string.invalid_password);
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }).mergeWith(mPasswordValidation);

        // A view recreated on the same fragment would otherwise leave the old stream updating
        // stale views.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // combineLatest emits only after all five sources have emitted once. After that, every
        // change in any source builds a complete new ViewState.
        subscription = Observable.combineLatest(emailChanges, passwordChanges, emailValidations, passwordValidations, progressChanges, new Func5<CharSequence, CharSequence, String, String, Boolean, ViewState>() {
            @Override
            public ViewState call(CharSequence emailText, CharSequence passwordText, String emailValidationMessage, String passwordValidationMessage, Boolean progressIsShown) {
                ViewState state = new ViewState();
                state.loginText = emailText;
                state.passwordText = passwordText;
                state.loginValidationMessage = emailValidationMessage;
                state.passwordValidationMessage = passwordValidationMessage;
                state.showProgress = progressIsShown;
                return state;
            }
        }).subscribe(new Action1<ViewState>() {
            @Override
            public void call(ViewState viewState) {
                onViewStateChanged(viewState);
            }
        });

        btnForgotPassword.setText(makePasswordRestoreText());

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.gotoRestorePassword();
            }
        });

        btnSignUp.setText(makeSignUpText());

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host activity is a LoginActivity; any other host throws
                // ClassCastException here.
                interaction.gotoSignUp();
                ((LoginActivity)(getActivity())).toggleLoginRegisterState(1);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is not exempted here, so the pattern alone decides. The results are
                // pushed through the subjects and reach the button state and the field errors.
                boolean isChkEmailOk = validateField(email.getEditText(), Common.emailPattern, false);
                mLoginValidation.onNext(!isChkEmailOk ? getString(R.string.invalid_email_address) : null);
                boolean isChkPwdOk = validateField(password.getEditText(), interaction.getPasswordPatternFromClient(),false);
                mPasswordValidation.onNext(!isChkPwdOk ? getString(R.string.invalid_password) : null);
                if (isChkEmailOk && isChkPwdOk) {
                    ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().trackSignInAttempt();
                    Utils.hideKeyboard(getActivity());
                    // Setting progress first disables the login button, so a second tap cannot
                    // start a parallel login.
                    progressChanges.onNext(true);
                    // Untrimmed text is passed, unlike the trimmed emptiness checks made on focus.
                    LoginHelper loginHelper = new LoginHelper(email.getEditText().getText().toString(), password.getEditText().getText().toString());
                    interaction.connectForLogin(loginHelper);
                }
            }
        });

        // Reaches the account settings through the application's config manager; the Google button
        // stays only when an account exists and SWG is enabled.
        AccountConfig account = ((com.dorbeza.config.AppConfig) ((DefaultConfigManager) ((IMainApp) context.getApplicationContext())
                .getConfigManager()).getAppConfig()).getAccount();
        if(account != null && account.getSWGEnabled()) {
            sWGLoginButton.setOnClickListener(v -> {
                progressChanges.onNext(true);
                LoginHelper loginHelper = new LoginHelper(LoginHelper.Provider.GOOGLE);
                interaction.connectForLogin(loginHelper);
            });
        } else {
            sWGLoginButton.setVisibility(View.GONE);
        }

        // The FB button is wired without any config check.
        fbLoginButton.setOnClickListener(v -> {
            progressChanges.onNext(true);
            LoginHelper loginHelper = new LoginHelper(LoginHelper.Provider.FB);
            interaction.connectForLogin(loginHelper);
        });
    }

    /**
     * Called by the host, for example after a login attempt ends; null or empty text keeps the
     * current button label.
     */
    public void updateUI(boolean showProgress, String text) {
        progressChanges.onNext(showProgress);
        if (!TextUtils.isEmpty(text)) {
            loginButton.setText(text);
        }
    }

    /**
     * Only the focused layout's error is refreshed. Setting an empty error and disabling it first
     * resets the previous message, and a null message leaves no error shown.
     */
    private void onViewStateChanged(ViewState viewState) {
        loginButton.setEnabled(viewState.isLoginButtonEnabled());
        if (email.hasFocus()) {
            email.setHintAnimationEnabled(false);
            email.setError("");
            email.setErrorEnabled(false);
            email.setError(viewState.loginValidationMessage);
        }

        if (password.hasFocus()) {
            password.setHintAnimationEnabled(false);
            password.setError("");
            password.setErrorEnabled(false);
            password.setError(viewState.passwordValidationMessage);
        }
        // Forwarded on every state emission, so the host can receive the same progress value
        // repeatedly.
        interaction.showProgress(viewState.showProgress);
    }

    private CharSequence makeSignUpText() {
        // Each part takes the style at the same position; only the second part uses the link
        // colour.
        CharSequence charSequence = new TextFormatter().parts(getString(R.string.login_create_account_part1),
                getString(R.string.login_create_account_part2))
                .format(new TextFormatter.TextStyle(0, false, 0),
                        new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false, 0, true));
        return charSequence;

    }

    private CharSequence makePasswordRestoreText() {
        TextFormatter.TextStyle style = new TextFormatter.TextStyle(0, false, 0);
        CharSequence charSequence = new TextFormatter().parts(getString(R.string.login_forgot_your_password_part1),
                getString(R.string.login_forgot_your_password_part2), getString(R.string.login_forgot_your_password_part3))
                .format(style, new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.link), false, 0, true), style);
        return charSequence;

    }

    /**
     * A null EditText counts as empty. Empty text passes when exceptEmpty is true, and a null
     * pattern accepts anything. For example, an empty field with exceptEmpty true returns true,
     * and "abc" with a null pattern returns true. Whitespace-only text is not empty here.
     */
    private boolean validateField(EditText tv,Pattern pattern,boolean exceptEmpty) {
        CharSequence field = tv == null ? "" : tv.getText();

        boolean allWhiteSpace = TextUtils.isEmpty(field);

        if(exceptEmpty && allWhiteSpace) return true;

        return pattern == null || pattern.matcher(field).matches();
    }

    /**
     * An immutable-in-practice snapshot of one combineLatest emission, used only to decide button
     * state and field errors.
     */
    static class ViewState {
        CharSequence loginText;
        CharSequence passwordText;
        String loginValidationMessage;
        String passwordValidationMessage;
        boolean showProgress;

        boolean isLoginButtonEnabled() {
            return !TextUtils.isEmpty(loginText) &&
                    !TextUtils.isEmpty(passwordText) &&
                    loginValidationMessage == null &&
                    passwordValidationMessage == null &&
                    !showProgress;
        }
    }
}
