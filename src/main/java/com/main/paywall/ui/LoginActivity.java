/*
 * Hosts the paywall sign-in and registration screens: it swaps fragments for the email login,
 * registration, password-restore and confirmation steps, and starts Google, Facebook, Twitter or
 * Auth0 logins. Every successful login stores the user through DataHelper.setPaywallUser and then
 * syncs news topics, posting the locally chosen ones or fetching the server's. It ends in
 * loginNavigationFlow, which opens ThankYouActivity and finishes. Social logins started with
 * startActivityForResult come back through onActivityResult, keyed by request code. When the app
 * config enables Auth0, no layout is set and the activity goes straight to the hosted Auth0 page
 * instead of the tabbed fragments.
 */
package com.main.paywall.ui;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.login.LoginResultData;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.network.model.GetTopics;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;
import com.selrator.ReachabilityUtil;
import com.selrator.config.AppConfig;
import com.selrator.config.Auth0Config;
import com.selrator.maincontroller.R;
import com.selrator.settings.BasePrefUtils;
import com.selrator.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the callback interfaces of its five fragments, so each fragment drives navigation,
 * login and registration through this activity.
 */
public class LoginActivity extends BaseFragmentActivity implements LoginFragment.Interaction,
        PasswordRestoreFragment.Interaction, RegistrationFragment.Interaction, EmailRegistrationFragment.Interaction, EmailConfirmFragment.Interaction {

    /**
     * Passed to the native Facebook activity as the "param.result" extra. onActivityResult treats
     * a result code of 200 or 201 as success and uses it to pick the sign-in or registration event
     * to track.
     */
    public static final int RESULT_FB_LOGIN = 200;
    public static final int RESULT_FB_REGISTER = 201;
    /**
     * Intent extra that chooses the first tab: 1 opens registration and any other value opens
     * login. Without Auth0 the default is 0, the login tab.
     */
    public static final String VIEW_TYPE = "screen_type";
    private Auth0 auth0Provider;
    /**
     * Non-null only when the app config enables Auth0; toggleLoginRegisterState uses it as the
     * switch for Auth0 mode.
     */
    private Auth0Config auth0Config;
    private boolean shouldUnblockUser = false;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The application must implement IMainApp and its config must be an AppConfig, or these
        // casts throw.
        AppConfig appConfig = (AppConfig) ((IMainApp) getApplication()).getConfigManager().getAppConfig();
        if (appConfig.isAuth0()) {
            auth0Config = appConfig.getAuth0();
            auth0Provider = new Auth0(auth0Config.getClientId(), auth0Config.getDomain());
            // In Auth0 mode the view type is passed but has no effect, since
            // toggleLoginRegisterState always starts the Auth0 sign-in page once auth0Config is
            // set.
            toggleLoginRegisterState(getIntent().getIntExtra(VIEW_TYPE, 1));
        } else {
            // Only this non-Auth0 path inflates the tab layout, so the toggle buttons exist only
            // here.
            setContentView(R.layout.activity_login_register);
            initToolbar(null);
            toggleLoginRegisterState(getIntent().getIntExtra(VIEW_TYPE, 0));
            findViewById(R.id.register_toggle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLoginRegisterState(1);
                }
            });
            findViewById(R.id.login_toggle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLoginRegisterState(0);
                }
            });
        }

    }

    /**
     * @param stateToggle 1 == register
     *                    0 == login
     */
    public void toggleLoginRegisterState(int stateToggle) {
        // These lookups return null in Auth0 mode, where no layout was set; the buttons are
        // touched only in the two non-Auth0 branches.
        Button buttonRegister = findViewById(R.id.register_toggle);
        Button buttonLogin = findViewById(R.id.login_toggle);
        // Hiding the keyboard is skipped once the activity is finishing.
        if (!isFinishing()) {
            Utils.hideKeyboard(this);
        }
        if (auth0Config != null) {
            // Auth0 mode ignores stateToggle and always opens the hosted sign-in screen.
            connectForLogin(new LoginHelper(LoginHelper.Provider.AUTH0));
        } else if (stateToggle == 1) {
            // Register tab: the selected button gets white text and the other gets the tab colour.
            // The login branch below mirrors this.
            openFragment(new EmailRegistrationFragment(), false);
            buttonRegister.setSelected(true);
            buttonRegister.setTextColor(getResources().getColor(com.evrerel.view.R.color.white));
            buttonLogin.setSelected(false);
            buttonLogin.setTextColor(getResources().getColor(R.color.Login_Register_Tabs));

        } else {
            openFragment(new LoginFragment(), false);
            buttonRegister.setSelected(false);
            buttonRegister.setTextColor(getResources().getColor(R.color.Login_Register_Tabs));
            buttonLogin.setSelected(true);
            buttonLogin.setTextColor(getResources().getColor(com.evrerel.view.R.color.white));
        }
    }

    @Override
    public void gotoRestorePassword() {
        openFragment(new PasswordRestoreFragment(), false);
    }

    @Override
    public void gotoSignUp() {
        openFragment(new RegistrationFragment(), false);
    }

    @Override
    public void setTitle(String action) {
        // Fragments change the screen title by rebuilding the toolbar with their action text.
        initToolbar(action);
    }

    @Override
    public void cancelRegistration() {
        openFragment(new LoginFragment(), false);
    }

    @Override
    public void gotoLogin() {
        openFragment(new LoginFragment(), false);
    }

    @Override
    public void connectForLogin(final LoginHelper loginData) {
        IResponseListener listener = new IResponseListener() {
            @Override
            public void onSuccess(IDefaultAPIResponse response) {
                loginOnSuccess(response, "EMAIL");
                ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSignInSuccessful();
            }

            @Override
            public void onFailure(String errorMessage) {
                String altText = LoginActivity.this.getString(R.string.login_failure_message);
                // Prefers the configured failure text and shows the server message only if that
                // string resource is empty. updateUI also clears the current fragment's progress
                // state before the dialog appears.
                LoginActivity.this.updateUI(!altText.isEmpty() ? altText : errorMessage, false, getString(R.string.login_action), false);
            }
        };

        switch (loginData.provider) {
            case EMAIL:
                PaywallHelper.getInstance().getAPIManager().login(loginData.emailId, loginData.password, listener);
                break;

            case GOOGLE:
                // Without a network only a toast is shown, so no progress indicator is left
                // running.
                if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext()) == false) {
                    Toast.makeText(this, "An internet is required for this feature", Toast.LENGTH_SHORT).show();
                } else {
                    showProgress(true);
                    PaywallHelper.getInstance().getGoogleSignInHelper().signIn(LoginActivity.this, new IResponseListener() {
                        @Override
                        public void onSuccess(IDefaultAPIResponse response) {
                            loginOnSuccess(response, "GOOGLE");
                            ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSignInSuccessful();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            String altText = LoginActivity.this.getString(R.string.login_failure_message);
                            LoginActivity.this.updateUI(!altText.isEmpty() ? altText : errorMessage, false, getString(R.string.login_action), false);
                        }
                    });
                }
                break;

            case FB:
                // A social login type of 0 starts the native Facebook activity and 1 starts the
                // web view login with request code 101. Any other value does nothing.
                int socialLoginType = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getSocialLoginType();
                if (socialLoginType == 0) {
                    startFacebook(RESULT_FB_LOGIN);
                } else if (socialLoginType == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext()) == false) {
                        Toast.makeText(this, "An internet is required for this feature", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getWebviewSocialLoginIntent(this, "FACEBOOK_WEBVIEW"), 101);
                    }
                }
                break;

            case TWITTER:
                int type = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getSocialLoginType();
                // Twitter is only supported through the web view login
                if (type == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext()) == false) {
                        Toast.makeText(this, "An internet is required for this feature", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getWebviewSocialLoginIntent(this, "TWITTER_WEBVIEW"), 101);
                    }
                }
                break;

            case AUTH0:
                // Reached only when the fragment passes an Auth0 provider or
                // toggleLoginRegisterState runs in Auth0 mode.
                loginWithAuth0("signIn");
                break;
        }

    }

    @Override
    public void submitEmailForPasswordRestore(String emailId) {

    }

    @Override
    public void showProgress(boolean show) {
        // Progress is shown as a dialog fragment managed by the base activity.
        openProgressDialogFragment(show);
    }

    /**
     * Opens the hosted Auth0 page on the given initial screen ("signIn" or "signUp" here), using
     * the configured callback scheme and requesting the openid and email scopes. It needs
     * auth0Provider and auth0Config, which are set only in Auth0 mode.
     */
    public void loginWithAuth0(String screenName) {
        Map<String, Object> params = new HashMap<>();
        params.put("initialScreen", screenName);
        WebAuthProvider.login(auth0Provider)
                .withScheme(auth0Config.getScheme())
                .withScope("openid email")
                .withParameters(params)
                // Launch the authentication passing the callback where the results will be received
                .start(this, new Callback<Credentials, AuthenticationException>() {
                    // Called when there is an authentication failure
                    @Override
                    public void onFailure(AuthenticationException exception) {
                        // Any Auth0 failure just closes the activity without setting a result.
                        finish();
                    }

                    // Called when authentication completed successfully
                    @Override
                    public void onSuccess(final Credentials credentials) {
                        AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(auth0Provider);
                        // A second request fetches the profile with the access token, and its
                        // fields become the paywall user.
                        authenticationAPIClient.userInfo(credentials.getAccessToken())
                                .start(new Callback<UserProfile, AuthenticationException>() {
                                    @Override
                                    public void onSuccess(UserProfile payload) {
                                        // Maps the profile to the paywall user: nickname becomes
                                        // the display name, name becomes the first name, family
                                        // name becomes the last name, and the Auth0 user id
                                        // becomes guid.
                                        CommonUser registrationObject = new CommonUser();
                                        registrationObject.displayName = payload.getNickname();
                                        registrationObject.email = payload.getEmail();
                                        registrationObject.firstName = payload.getName();
                                        registrationObject.lastName = payload.getFamilyName();
                                        registrationObject.guid = payload.getId();
                                        registrationObject.guid2 = "";
                                        registrationObject.subscriptionProvider = "NavigaSub";

                                        // The cached billing subscription is read before the new
                                        // user is stored. If one exists, its receipt is registered
                                        // under the Auth0 user id and navigation follows with
                                        // progress shown.
                                        Subscription tempSubscription = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
                                        DataHelper.setPaywallUser(registrationObject, "AUTH0_WEBVIEW");

                                        if (tempSubscription != null) {
                                            NavigaHelper.getInstance().navigaCreateSubscription(payload.getId(), tempSubscription.getReceiptInfo());
                                            showProgress(true);
                                            loginNavigationFlow();
                                        } else {
                                            NavigaHelper.LoginFlow flow = new NavigaHelper.LoginFlow() {
                                                @Override
                                                public void runLoginFlow() {
                                                    showProgress(true);
                                                    loginNavigationFlow();
                                                }
                                            };
                                            // Without a cached subscription the entitlement check
                                            // runs for the new user, and navigation follows at
                                            // once without showing progress.
                                            NavigaHelper.getInstance().checkEntitler(registrationObject);
                                            loginNavigationFlow();
                                        }
                                    }

                                    @Override
                                    public void onFailure(AuthenticationException error) {
                                        // On profile failure a log line is written, and the
                                        // activity closes.
                                        Log.d("ERROR", error.getMessage());
                                        finish();
                                    }
                                });
                    }
                });
    }

    @Override
    public Pattern getPasswordPatternFromClient() {
        // Returns null while finishing, so the calling fragment must handle a missing pattern.
        if (!isFinishing())
            return ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getPasswordPattern();
        return null;
    }

    @Override
    public Pattern getRegistrationPasswordPatternFromClient() {
        if (!isFinishing())
            return ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getRegistrationPasswordPattern();
        return null;
    }

    @Override
    public void registerWith(LoginHelper registerHelper) {

        switch (registerHelper.provider) {
            case EMAIL: {
                openFragment(new EmailRegistrationFragment(), false);
            }
            break;

            case FB: {
                int socialLoginType = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getSocialLoginType();
                if (socialLoginType == 0) {
                    // Native Facebook registration differs from login only in the result code it
                    // asks for, which decides the tracked event on return.
                    startFacebook(RESULT_FB_REGISTER);
                } else if (socialLoginType == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext()) == false) {
                        Toast.makeText(this, "An internet is required for this feature", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getWebviewSocialLoginIntent(this, "FACEBOOK_WEBVIEW"), 101);
                    }
                }
            }
            break;

            case TWITTER: {
                int type = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getSocialLoginType();
                // Twitter is only supported through the web view login
                if (type == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext()) == false) {
                        Toast.makeText(this, "An internet is required for this feature", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getWebviewSocialLoginIntent(this, "TWITTER_WEBVIEW"), 101);
                    }
                }
            }

            break;
        }

        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSelected();
    }

    @Override
    public void connectForResgistration(final LoginHelper registerHelper) {
        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSubmittedView();
        if (registerHelper.provider == LoginHelper.Provider.AUTH0) {
            loginWithAuth0("signUp");
        } else {
            PaywallHelper.getInstance()
                    .getAPIManager()
                    .signup(registerHelper.firstName, registerHelper.lastName, registerHelper.emailId, registerHelper.password, registerHelper.zipCode,
                            new IResponseListener() {
                                @Override
                                public void onSuccess(IDefaultAPIResponse response) {
                                    ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSuccessful();
                                    // Signs in right away only when the response is a user that
                                    // asks for it. Otherwise the user must confirm by email, so
                                    // the form's progress is cleared and the confirmation screen
                                    // is shown.
                                    if (response instanceof CommonUser && ((CommonUser) response).shouldSignInDirectly) {
                                        loginOnSuccess(response, "EMAIL");
                                    } else {
                                        Fragment fragment = getCurrentAppFragment();
                                        if (fragment instanceof EmailRegistrationFragment)
                                            ((EmailRegistrationFragment) fragment).updateUI(false, "");

                                        openFragment(new EmailConfirmFragment(), false);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    // Registration errors show the server message directly, unlike
                                    // login, which prefers the configured failure text.
                                    updateUI(errorMessage, false, getString(R.string.resgister_action), false);
                                }
                            });
        }
    }

    /**
     * Starts the native Facebook activity with request code FB.ordinal(), which onActivityResult
     * checks. Nothing starts while finishing, and a missing activity is swallowed, so the tap has
     * no visible effect.
     */
    private void startFacebook(int requestCode) {
        if (!isFinishing()) {
            Intent intent = new Intent(LoginActivity.this, ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getNativeFacebookActivity());
            intent.putExtra("param.result", requestCode);
            try {
                startActivityForResult(intent, LoginHelper.Provider.FB.ordinal());
            } catch (ActivityNotFoundException e) {
                // no native Facebook login activity available; ignored
            }
        }
    }

    /**
     * Resets the progress state of the login or email-registration fragment, then shows a
     * non-cancelable dialog. With isResendClick set, the OK button also ends the activity with
     * RESULT_CANCELED. Does nothing once the activity is finishing.
     */
    private void updateUI(String dialogMsg, boolean toshowProgress, String action, final boolean isResendClick) {
        if (isFinishing())
            return;

        Fragment frag = getCurrentAppFragment();
        if (frag instanceof LoginFragment)
            ((LoginFragment) frag).updateUI(toshowProgress, action);

        if (frag instanceof EmailRegistrationFragment)
            ((EmailRegistrationFragment) frag).updateUI(toshowProgress, action);

        new AlertDialog.Builder(this)
                .setMessage(dialogMsg)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (isResendClick) {
                                    Intent data = new Intent();
                                    setResult(RESULT_CANCELED, data);
                                    finish();
                                }
                            }
                        }).show();
    }

    @Override
    public void resendLink() {

        // Goes through the dialog path with isResendClick set, so dismissing the notice closes the
        // screen.
        updateUI("Link was resent!", false, null, true);
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    /**
     * Casts the response to CommonUser; every caller passes the result of a login or registration
     * call. The user must be stored first, because the topic step sends requests only for a
     * logged-in user with an id.
     */
    private void loginOnSuccess(IDefaultAPIResponse response, String provider) {
        DataHelper.setPaywallUser((CommonUser) response, provider);
        launchTopicAPI();
    }

    private void launchTopicAPI() {
        // If topics were already chosen on this device they are uploaded; otherwise the server's
        // list is fetched and cached.
        if (BasePrefUtils.isYourNewsTopicsConfigured(this)) {
            postTopic(BasePrefUtils.getPrefSelectedTopics(this));
        } else {
            getTopics();
        }
    }

    /**
     * The last step of every login path: picks the ThankYouActivity variant, starts it and
     * finishes this activity.
     */
    public void loginNavigationFlow() {

        PaywallHelper paywallHelper = PaywallHelper.getInstance();
        if (paywallHelper.isPremiumUser()) {
            // Premium users get type 3. They get type 1 instead when an active device subscription
            // is not yet linked to the account, and linking is then started. Non-premium users get
            // type 0.
            int type = 3;
            if (paywallHelper.hasActiveUnlinkedDeviceSubscription() && paywallHelper.getLoggedInUser().isLinked() == false) {
                type = 1;
                paywallHelper.linkDeviceSubscriptionIfNeeded();
            }
            shouldUnblockUser = true;
            Intent launch = ThankYouActivity.getLauncherIntent(this, type, true, null);
            startActivity(launch);
            // Only the premium branch sets RESULT_OK, so a non-premium login leaves the caller
            // with the default RESULT_CANCELED.
            setResult(RESULT_OK, new Intent());
        } else {
            shouldUnblockUser = false;
            startActivity(ThankYouActivity.getLauncherIntent(this, 0, false, null));
        }
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the native Facebook activity started by startFacebook.
        if (requestCode == LoginHelper.Provider.FB.ordinal()) {
            if (resultCode == RESULT_FB_LOGIN || resultCode == RESULT_FB_REGISTER) {
                // data must be non-null here and carry the parcelable "login_data" extra. Its
                // token, with the configured Facebook secret, is exchanged with the API for a
                // paywall user.
                LoginResultData loginData = data.getParcelableExtra("login_data");
                PaywallHelper.getInstance().getAPIManager().socialRegistration(loginData.getToken(), "FACEBOOK", ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getFacebookSecretForAPI(this), new IResponseListener() {
                    @Override
                    public void onSuccess(IDefaultAPIResponse response) {
                        loginOnSuccess(response, "FACEBOOK");
                        if (resultCode == RESULT_FB_LOGIN) {
                            ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSignInSuccessful();
                        } else if (resultCode == RESULT_FB_REGISTER) {
                            ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSuccessful();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        updateUI(errorMessage, false, getString(R.string.login_action), false);
                    }
                });
                // The toast appears as soon as the request is sent, before the server answers.
                Toast.makeText(this, "Signed in for registration!", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled Facebook login only clears the login fragment's progress state.
                Fragment frag = getCurrentAppFragment();
                if (frag instanceof LoginFragment)
                    ((LoginFragment) frag).updateUI(false, "");
            }
        } else if (requestCode == 101) {
            // Returning from the web view login shows progress and runs the topic step, which
            // sends a request only if a user is now logged in.
            showProgress(true);
            launchTopicAPI();
        } else if (requestCode == 203) {
            // Hands the returned data to the Google sign-in helper started in connectForLogin.
            PaywallHelper.getInstance().getGoogleSignInHelper().handleActivityResult(this, data);
        } else if (requestCode == 203) {
            showProgress(true);
        }
    }

    /**
     * Uploads the selected topics for the logged-in user and then navigates, on failure as well.
     * If the success handler throws, for example on an unexpected response type, the error is only
     * logged and navigation does not run. Without a logged-in user id nothing is sent and the flow
     * stops here.
     */
    public void postTopic(ArrayList<String> topics) {
        if (isUserLoggedIn() && !TextUtils.isEmpty(getUserID())) {
            String uuid = getUserID();
            PaywallHelper.getInstance()
                    .getAPIManager()
                    .postTopic(topics, uuid, true, new IResponseListener() {
                        @Override
                        public void onSuccess(IDefaultAPIResponse response) {
                            try {
                                Log.d("Topic_API", "Success, topics saved LoginActivity:" + ((GetTopics) response).topics);
                                loginNavigationFlow();
                            } catch (Exception e) {
                                Log.e("Topic_API", "postTopic onSuccess LoginActivity exception: ", e);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.e("Topic_API", "Failure: " + error);
                            loginNavigationFlow();
                        }
                    });
        }
    }

    /**
     * Fetches the user's saved topics. A non-null list marks topics as configured and is cached,
     * so later logins post topics instead of fetching them. Navigation follows on both success and
     * failure, except when handling the response throws.
     */
    public void getTopics() {
        if (isUserLoggedIn() && !TextUtils.isEmpty(getUserID())) {
            String uuid = getUserID();
            PaywallHelper.getInstance()
                    .getAPIManager()
                    .getTopic(uuid, new IResponseListener() {
                        @Override
                        public void onSuccess(IDefaultAPIResponse response) {
                            try {
                                if (((GetTopics) response).topics != null) {
                                    BasePrefUtils.setYourNewsTopicsConfigured(LoginActivity.this);
                                    BasePrefUtils.setPrefSelectedTopics(LoginActivity.this, ((GetTopics) response).topics);
                                }
                                loginNavigationFlow();
                            } catch (Exception e) {
                                Log.e("Topic_API", "getTopics onSuccess LoginActivity exception: ", e);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.e("Topic_API", "Failure LoginActivity: " + error);
                            loginNavigationFlow();
                        }
                    });
        }

    }

    private boolean isUserLoggedIn() {
        // Asks PaywallHelper rather than DataHelper whether a user is logged in.
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    private String getUserID() {
        // Reads the id of the user stored by DataHelper, which loginOnSuccess or the Auth0 path
        // set just before.
        return DataHelper.getLoggedInUser().getUserId();
    }
}
