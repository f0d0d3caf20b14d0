/*
 * Creates a fragment by reflection from the class name in the intent and gives it the intent's
 * argument bundle, which may be null. A non-empty title extra becomes the screen title. When the
 * container already holds a fragment, as after recreation, nothing new is added. Any failure, such
 * as an unknown or missing class name, is logged and the activity finishes.
 */
package com.sollario.reader_sdk.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/** Hosts one fragment, named by class in the intent, full screen with the given title. */
public class FragmentHolderActivity extends BaseToolbarActivity {
    public static final String ARG_FRAGMENT_CLASS = "arg_fragment_class";
    public static final String ARG_FRAGMENT_ARGS = "arg_fragment_args";
    public static final String ARG_TITLE = "arg_title";

    @Override
    public int getLayout() {
        return R.layout.ps_activity_fragment_holder;
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        String title = getIntent().getStringExtra(ARG_TITLE);
        if (title != null && !title.isEmpty()) setTitle(title);
        if (getSupportFragmentManager().findFragmentById(R.id.ps_fragmentHolder_target) != null) return;
        try {
            String className = getIntent().getStringExtra(ARG_FRAGMENT_CLASS);
            // The class needs an accessible no-argument constructor, and it must be a `Fragment`
            // or the cast fails.
            Fragment fragment = (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
            fragment.setArguments(getIntent().getBundleExtra(ARG_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().replace(R.id.ps_fragmentHolder_target, fragment).commit();
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            finish();
        }
    }
}
