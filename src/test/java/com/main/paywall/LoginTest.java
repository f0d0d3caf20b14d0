/*
 * Login screen tests. form fills the email and password fields of a fresh LoginActivity, and
 * signIn also presses the login button. Both real sign-in paths end in failure here: the email
 * path shows an AlertDialog with the failure message, and the social web path finishes with
 * RESULT_CANCELED and an error toast. Each test then checks that PaywallHelper still reports no
 * signed-in user, and signOut clears the users after every test.
 */
package com.main.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dorbeza.AppTest;
import com.dorbeza.paywall.ui.SocialWebLoginActivity;
import com.main.paywall.login.FacebookLoginActivity;
import com.main.paywall.ui.LoginActivity;
import com.selrator.maincontroller.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Email login, social web login and the native Facebook stub. */
public class LoginTest extends AppTest {

    @After
    public void signOut() {
        PaywallHelper.getInstance().cleanUsers();
    }

    private static LoginActivity form(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.email_input_layout)).getEditText().setText(email);
        ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.pass_input_layout)).getEditText().setText(password);
        return activity;
    }

    private static LoginActivity signIn(String email, String password) {
        LoginActivity activity = form(email, password);
        activity.findViewById(R.id.action_login).performClick();
        return activity;
    }

    @Test
    public void anEmptyFieldKeepsTheLoginButtonOff() {
        // With the password empty the login button is off, and typing one turns it on.
        LoginActivity activity = form("reader@example.com", "");
        assertFalse(activity.findViewById(R.id.action_login).isEnabled());
        ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.pass_input_layout)).getEditText().setText("reader-pass-1");
        assertTrue(activity.findViewById(R.id.action_login).isEnabled());
    }

    /** The consumer lookup's URL is hidden (empty), so every email login ends with the failure shown. */
    @Test
    public void emailLoginEndsWithTheFailureShown() {
        LoginActivity activity = signIn("reader@example.com", "reader-pass-1");
        // The login request finishes asynchronously, so the latest dialog is polled for up to 10
        // seconds.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        // android.R.id.message is the message view of an AlertDialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.login_failure_message), message.getText().toString());

        // A failed login keeps the screen open, so the reader can try again.
        assertFalse(activity.isFinishing());
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());
    }

    /** The social sign-in's consumer lookup URL is hidden too: the callback ends in the error toast. */
    @Test
    public void socialWebLoginEndsWithTheErrorOnTheCallback() {
        // The provider extra "TWITTER_WEBVIEW" selects the web-based social flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialWebLoginActivity.class).putExtra(SocialWebLoginActivity.EXTRAS_PROVIDER, "TWITTER_WEBVIEW");
        ActivityController<SocialWebLoginActivity> controller = Robolectric.buildActivity(SocialWebLoginActivity.class, intent).setup();
        // newIntent delivers the sign-in callback URL as a VIEW intent, as the web page's redirect
        // would reach the activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/dss/assets/modalClose.html?masterId=ad3fee3e2a3f1a5451d11246")));
        assertTrue(waitFor(controller.get()::isFinishing, 10000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());
    }

    @Test
    public void nativeFacebookStubReturnsWithoutSigningIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookLoginActivity.class).putExtra(FacebookLoginActivity.RESULT, LoginActivity.RESULT_FB_LOGIN);
        FacebookLoginActivity activity = Robolectric.buildActivity(FacebookLoginActivity.class, intent).setup().get();
        // No result is set before finish, so the result stays at the Activity default,
        // RESULT_CANCELED.
        activity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());
    }
}
