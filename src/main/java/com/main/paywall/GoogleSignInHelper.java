/*
 * Drives Google sign-in for the paywall. The constructor builds a client that asks for the email
 * and an ID token issued for the app's server client id. signIn stores the caller's listener and
 * launches the sign-in screen with request code RC_GOOGLE_SIGN_IN, and the host activity must pass
 * the matching result to handleActivityResult. A successful result sends the ID token to the API
 * manager, which reports back to the stored listener, so signIn must run before
 * handleActivityResult.
 */
package com.main.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.main.paywall.network.IResponseListener;
import com.selrator.maincontroller.R;

// Singleton holding one Google sign-in client for the whole sign-in flow
public class GoogleSignInHelper {

    /**
     * Request code the host activity must match in onActivityResult before calling
     * handleActivityResult.
     */
    public static final int RC_GOOGLE_SIGN_IN = 203;

    private GoogleSignInClient mGoogleSignInClient;
    private IResponseListener mListener;
    private Context context;
    private static GoogleSignInHelper instance;

    private GoogleSignInHelper(Context context) {
        String serverClientId = context.getString(R.string.server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        // Keeps the application context, so the singleton and its toasts do not hold an activity.
        this.context = context.getApplicationContext();
    }

    public static GoogleSignInHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleSignInHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void signOut() {
        mGoogleSignInClient.signOut();
    }

    public void signIn(Activity activity, IResponseListener listener) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Each call replaces the stored listener, so only the latest caller hears the backend
        // result.
        mListener = listener;
        activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    public void handleActivityResult(Activity activity, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(activity, task);
    }

    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, exchange the ID token with the backend.
            if (null != account) {
                sWGTokenSignin(activity, account);
                // The toast reports only the Google step; the backend exchange has just been
                // started and its result goes to the listener.
                Toast.makeText(context, "Signed in successfully", Toast.LENGTH_SHORT).show();
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Toast.makeText(context, "signInResult:failed code=" + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    private void sWGTokenSignin(Activity activity, GoogleSignInAccount account) {
        String token = account.getIdToken();
        PaywallHelper.getInstance().getAPIManager().sWGTokenSignin(activity, token, mListener);
    }
}
