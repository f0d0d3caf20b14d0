/*
 * Runs a password-reset screen. The user enters an email, and submit checks it against
 * Common.emailPattern before handing the raw text to the host. When the host later calls
 * submittedEmailForPassportRestore, the submit container is swapped for the success container. A
 * combineLatest over text changes and validation messages sets whether submit is enabled. The
 * validation messages come from focus-loss checks merged with a subject. The host must implement
 * Interaction, which also receives the cancel, login and sign-up navigation.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.main.paywall.TextFormatter;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.design.widget.AutoResetTextInputLayout;
import com.selrator.maincontroller.R;
import com.selrator.utils.RxBindings;
import com.selrator.utils.Utils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class PasswordRestoreFragment extends Fragment {
    private Interaction interaction;
    private Subscription subscription;
    private AutoResetTextInputLayout emailView;
    /**
     * Starts with null so combineLatest gets a first value; click handling and typing push into
     * it, where null means no error.
     */
    private BehaviorSubject<String>  mEmailValidations;

    private View submitContainer;
    private View successContainer;
    private View submitView;

    public interface Interaction {
        void submitEmailForPasswordRestore(String email);
        void cancelRegistration();
        void gotoLogin();
        void gotoSignUp();
        void setTitle(String title);
    }

    public PasswordRestoreFragment() {

        mEmailValidations = BehaviorSubject.create((String) null);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        interaction = Utils.castOrThrow(context, Interaction.class);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        interaction = Utils.castOrThrow(activity, Interaction.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The title is reset while the host is still referenced, before the field is nulled.
        interaction.setTitle(null);
        interaction = null;

        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IMainApp) getActivity().getApplication()).getMainAppController().getPaywallManager().trackForgotPasswordView();
        return inflater.inflate(R.layout.fragment_password_restore, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailView = (AutoResetTextInputLayout) view.findViewById(R.id.email_input_layout);
        submitContainer = view.findViewById(R.id.submit_container);
        successContainer = view.findViewById(R.id.success_container);

        submitView = view.findViewById(R.id.action_submit);
        // Every new view starts in the submit state, even if a success was shown before.
        submitContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateEmail also sets the layout's error when it fails; the pushed message
                // then disables submit through the view state.
                if (validateEmail()) {
                    mEmailValidations.onNext(null);
                    Utils.hideKeyboard(getActivity());
                    // The untrimmed text is sent; validation only rejects zero-length text and
                    // pattern mismatches.
                    interaction.submitEmailForPasswordRestore(emailView.getEditText().getText().toString());
                } else {
                    mEmailValidations.onNext(getString(R.string.invalid_email_address));
                }
            }
        });

        View cancelView = view.findViewById(R.id.action_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.cancelRegistration();
            }
        });
        // The styled cancel label is applied only when the view is a TextView; the click handler
        // is set either way.
        if (cancelView instanceof TextView) {
            TextView cancel = (TextView) cancelView;
            CharSequence charSequence = new TextFormatter()
                    .parts(getString(R.string.login_restore_cancel))
                    .format(new TextFormatter.TextStyle(ContextCompat.getColor(getActivity(), R.color.underline), false, 0, true));
            cancel.setText(charSequence);
        }

        View loginButton = view.findViewById(R.id.action_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.gotoLogin();
            }
        });

        TextView signupButton = (TextView) view.findViewById(R.id.action_sign_up);
        signupButton.setText(makeSignUpText());
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.gotoSignUp();
            }
        });

        // Typing clears the validation message, so submit becomes enabled again once the text is
        // non-empty.
        Observable<CharSequence> emailChanges = RxBindings.textChanges(emailView.getEditText())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence s) {
                        mEmailValidations.onNext(null);
                    }
                });

        // Only focus-loss events trigger validation, and a failure also shows the error on the
        // field through validateEmail.
        Observable<String> emailValidations = RxBindings.focusChanges(emailView.getEditText())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean b) {
                        return !b; //only pass focus-lost events
                    }
                }).map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean b) {
                        if(validateEmail()) {
                            return null;
                        } else {
                            return getString(R.string.invalid_email_address);
                        }
                    }
                }).mergeWith(mEmailValidations);

        // Drops any stream left from an earlier view of this fragment.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Emits only after both the text stream and the validation stream have emitted once; later
        // changes in either rebuild the state.
        subscription = Observable.combineLatest(emailChanges, emailValidations, new Func2<CharSequence, String, ViewState>() {
            @Override
            public ViewState call(CharSequence charSequence, String emailValidationError) {
                ViewState state = new ViewState();
                state.emailText = charSequence;
                state.emailValidationMessage = emailValidationError;
                return state;
            }
        }).subscribe(new Action1<ViewState>() {
            @Override
            public void call(ViewState state) {
                submitView.setEnabled(state.isSubmitEnabled());
            }
        });

    }

    /**
     * Valid only when the text is non-empty and wholly matches the email pattern. For example, ""
     * or "abc" sets the error and returns false. This method never clears the error itself.
     */
    private boolean validateEmail() {
        boolean isValid = false;
        CharSequence email = emailView.getEditText() == null ? "" : emailView.getEditText().getText();
        boolean allWhiteSpace = TextUtils.isEmpty(email);
        if (!allWhiteSpace && Common.emailPattern.matcher(email).matches()) {
            isValid = true;
        } else {
            emailView.setError(getString(R.string.invalid_email_address));
        }
        return isValid;
    }


    /**
     * Called by the host after the reset request succeeds; it needs the view to have been created,
     * since the containers are set in onViewCreated.
     */
    public void submittedEmailForPassportRestore() {
        submitContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }

    class ViewState {
        CharSequence emailText;
        String emailValidationMessage;

        boolean isSubmitEnabled() {
            return !TextUtils.isEmpty(emailText) && emailValidationMessage == null;
        }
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
}
