package com.selrator;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.selrator.maincontroller.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity showing one fragment at a time in the container the subclass names, under a toolbar
 * with an up button. Both platform and AndroidX fragments can be shown.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Implemented by fragments that want their own tag in the fragment manager.
     */
    public interface FragmentInfoProvider {
        String getFragmentTag();
    }

    private static final String CONFIRMATION_DIALOG_TAG = "BaseFragmentActivity.confirmation";
    private static final String PROGRESS_DIALOG_TAG = "BaseFragmentActivity.progress";

    protected abstract int getFragmentContainerViewId();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Makes the layout's toolbar the action bar; a null or empty title keeps the activity label.
     */
    protected void initToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    protected void openFragment(Fragment fragment, boolean addToBackStack) {
        String tag = getTag(fragment);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerViewId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    @SuppressWarnings("deprecation")
    protected void openFragment(android.app.Fragment fragment, boolean addToBackStack) {
        String tag = getTag(fragment);
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(getFragmentContainerViewId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    protected Fragment getCurrentSupportFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerViewId());
    }

    @SuppressWarnings("deprecation")
    protected android.app.Fragment getCurrentAppFragment() {
        return getFragmentManager().findFragmentById(getFragmentContainerViewId());
    }

    /**
     * Removes the fragment shown in the container, whichever kind it is.
     */
    @SuppressWarnings("deprecation")
    protected void removeFragment() {
        Fragment supportFragment = getCurrentSupportFragment();
        if (supportFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(supportFragment).commitAllowingStateLoss();
        }
        android.app.Fragment appFragment = getCurrentAppFragment();
        if (appFragment != null) {
            getFragmentManager().beginTransaction().remove(appFragment).commitAllowingStateLoss();
        }
    }

    /**
     * A dialog with the message and the given buttons; a null button is left out.
     */
    @SuppressWarnings("deprecation")
    protected void openConfirmationDialogFragment(String title, String message, String positiveAction, String negativeAction) {
        openConfirmationDialogFragment(title, message, positiveAction, negativeAction, 0);
    }

    /**
     * The same, with the request code that the dialog hands back to the confirmation event.
     */
    @SuppressWarnings("deprecation")
    protected void openConfirmationDialogFragment(String title, String message, String positiveAction, String negativeAction, int requestCode) {
        getFragmentManager().beginTransaction()
                .add(GenericDialogFragment.newInstance(title, message, positiveAction, negativeAction, requestCode), CONFIRMATION_DIALOG_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Shows or hides the one progress dialog of the activity.
     */
    @SuppressWarnings("deprecation")
    protected void openProgressDialogFragment(boolean show) {
        android.app.Fragment shown = getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (show && shown == null) {
            getFragmentManager().beginTransaction()
                    .add(GenericDialogFragment.newInstance(GenericDialogFragment.MessageType.PROGRESS), PROGRESS_DIALOG_TAG)
                    .commitAllowingStateLoss();
        } else if (!show && shown != null) {
            ((android.app.DialogFragment) shown).dismissAllowingStateLoss();
        }
    }

    private static String getTag(Object fragment) {
        return fragment instanceof FragmentInfoProvider
                ? ((FragmentInfoProvider) fragment).getFragmentTag() : fragment.getClass().getName();
    }
}
