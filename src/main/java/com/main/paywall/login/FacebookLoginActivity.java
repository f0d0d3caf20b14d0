/*
 * Activity that reads an integer result code from its launching intent when it is created, and
 * otherwise leaves all handling to AppCompatActivity.
 */
package com.main.paywall.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FacebookLoginActivity extends AppCompatActivity {
    private static final String TAG = "FacebookLoginActivity";
    public static final String KEY_LOGIN_DATA = "login_data";
    public static final String RESULT = "param.result";
    private int result;

    public static void logout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 200 when the launching intent carries no int extra under RESULT.
        result = getIntent().getIntExtra(RESULT, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
