/*
 * Decides whether to show a config-driven additional What's New dialog or the resource-driven
 * original one, and records in the default SharedPreferences when each was shown. checkShowPopup
 * tries the additional dialog first. If that dialog is shown, the original check runs only after
 * it is cancelled or continued, so the two are not opened together from that path. Each show first
 * dismisses any dialog held in the two fragment fields. A continue on the additional dialog opens
 * a Play Store link, an in-app article, a web view or the alerts screen, chosen by a prefixed
 * action string from the config.
 */
package com.dorbeza.whatsnew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentTransaction;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.config.AppConfig;
import com.dorbeza.config.WhatsNewConfig;
import com.selrator.BaseMainActivity;
import com.selrator.IMainApp;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.DefaultConfigManager;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertsManager;
import com.selrator.webview.WebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WhatsNewHelper {

    private static final String KEY_WHATS_NEW_SHOWN = "key_whats_new_shown";
    private static final String KEY_WHATS_NEW_SHOWN_DATE = "key_whats_new_shown_date";
    /**
     * Prefix; the resource value whats_new_version is appended, so each version gets its own shown
     * flag, e.g. version 3 uses key_whats_new_shown_version3.
     */
    private static final String KEY_WHATS_NEW_SHOWN_VERSION = "key_whats_new_shown_version";
    private static final String KEY_ADDITIONAL_WHATS_NEW_SHOWN_DATE = "key_additional_whats_new_shown_date";
    /**
     * Prefix; the config version id is appended, giving each additional-dialog version its own
     * show count, while the shown-date key is shared by all versions.
     */
    private static final String KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN = "key_additional_whats_new_times_shown";

    private SharedPreferences mSharedPreferences;
    private BaseMainActivity mContext;
    private WhatsNewFragment whatsNewFragment;
    private AdditionalWhatsNewFragment additionalWhatsNewFragment;

    public WhatsNewHelper(BaseMainActivity context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void checkShowPopup() {

        // A NullPointerException thrown while reading the config or showing the additional dialog
        // is swallowed, and control falls through to the original check.
        try {
            if (checkAdditionalShowPopup())
                return;
        }catch (NullPointerException ignore) {
            // just falls back to original display
        }

        checkShowOriginalPopup();
    }

    private void checkShowOriginalPopup() {
        if (mContext.getResources().getBoolean(R.bool.whats_new_dialog_enabled)) {
            Date now = Calendar.getInstance().getTime();
            Date date = getDialogShowDate();
            long shownTimeStamp = mSharedPreferences.getLong(KEY_WHATS_NEW_SHOWN_DATE, 0);
            // Shows if the configured date is after the last show and not later than now, or if
            // the shown flag is unset; with whats_new_version 0 the flag is the plain key,
            // otherwise the key with the version number appended.
            if ((date.getTime() > shownTimeStamp && date.getTime() <= now.getTime())
                    || (mContext.getResources().getInteger(R.integer.whats_new_version) == 0
                            ? !mSharedPreferences.getBoolean(KEY_WHATS_NEW_SHOWN, false)
                            : !mSharedPreferences.getBoolean(KEY_WHATS_NEW_SHOWN_VERSION
                                    + mContext.getResources().getInteger(R.integer.whats_new_version), false))) {
                showPopup();
            }
        }
    }

    public boolean checkAdditionalShowPopup() {

        AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext())
                .getConfigManager()).getAppConfig();
        WhatsNewConfig whatsNewConfig = appConfig.getWhatsNew();

        if (whatsNewConfig.getShow()) {

            int id = whatsNewConfig.getVersion();
            int timesShown = mSharedPreferences.getInt(KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN + id, 0);
            // A max limit of 0 means no limit; with a limit of 2, showing stops once this
            // version's count reaches 2.
            if (whatsNewConfig.getMaxLimit() == 0 || timesShown < whatsNewConfig.getMaxLimit()) {

                Date now = new Date();
                long shownTimeStamp = mSharedPreferences.getLong(KEY_ADDITIONAL_WHATS_NEW_SHOWN_DATE, 0);
                // Frequency is in seconds. Example: with a frequency of 86400, the dialog shows
                // again only after more than a day has passed since the last close, because the
                // date is written on close, not on display.
                if (now.getTime() - shownTimeStamp > whatsNewConfig.getFrequency() * 1000) {
                    showAdditionalPopup();
                    return true;
                };

            }

        }

        return false;
    }

    /**
     * Writes the count and the date only when the dialog closes, so a dialog that is never closed
     * is not counted.
     */
    private void saveAdditonalPopUpStateAfterClose() {
        // get version
        AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext())
                .getConfigManager()).getAppConfig();
        WhatsNewConfig whatsNewConfig = appConfig.getWhatsNew();
        int id = whatsNewConfig.getVersion();

        // record times shown
        mSharedPreferences.edit().putInt(KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN + id,
                mSharedPreferences.getInt(KEY_ADDITIONAL_WHATS_NEW_TIMES_SHOWN + id, 0) + 1).apply();
        // record date shown at
        mSharedPreferences.edit().putLong(KEY_ADDITIONAL_WHATS_NEW_SHOWN_DATE, new Date().getTime()).apply();

        if (additionalWhatsNewFragment != null) {
            additionalWhatsNewFragment.dismiss();
        }
    }

    private void showAdditionalPopup() {
        dismiss();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000L);

        additionalWhatsNewFragment = new AdditionalWhatsNewFragment();
        additionalWhatsNewFragment.setListener(new AdditionalWhatsNewFragment.WhatsNewDialogCallbacks() {
            @Override
            public void onCancel() {

                dismiss();

                // The field is cleared before the state is saved, so on cancel the dismiss inside
                // saveAdditonalPopUpStateAfterClose is skipped.
                additionalWhatsNewFragment = null;

                // go to old whats new
                checkShowOriginalPopup();

                // on close
                saveAdditonalPopUpStateAfterClose();

            }

            // Order on continue: record the close, run the configured action, then let the
            // original dialog check run.
            @Override
            public void onContinue() {
                dismiss();

                // on close
                saveAdditonalPopUpStateAfterClose();

                // launch according action
                handleAdditionalPopupContinue();

                // go to old whats new
                checkShowOriginalPopup();
            }

        });

        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        ft.add(additionalWhatsNewFragment, "additional_whatsnew_dialog");
        // commitNow applies the add immediately, but it throws if the activity has already saved
        // its state, unlike the commitAllowingStateLoss used in showPopup.
        ft.commitNow();

    }

    private void handleAdditionalPopupContinue() {

        AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp) mContext.getApplicationContext())
                .getConfigManager()).getAppConfig();
        WhatsNewConfig whatsNewConfig = appConfig.getWhatsNew();

        String action = whatsNewConfig.getPrimaryButtonAction();
        // Any action containing url, in any letter case, is treated as a link; the regex strips
        // every case-insensitive url: prefix, so URL: followed by a link leaves only the link.
        if (action.toLowerCase().contains("url")) {

            String url = action.replaceAll("(?i)url:", "");

            if (URLUtil.isValidUrl(url)) {
                boolean isInHouse = false;
                try {
                    URL u = new URL(url.toLowerCase());

                    URL article = new URL(((LatApp) mContext.getApplicationContext())
                            .getConfigManager().getAppConfig().getArticles().getArticleUrl().toLowerCase());

                    // A link counts as in-house when its host equals the host of the configured
                    // article URL, both lowercased; a parse failure marks it external.
                    isInHouse = u.getHost().equals(article.getHost());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    isInHouse = false;
                }

                // Play Store links are tested first and go to an ACTION_VIEW intent even when the
                // host matches.
                if (url.toLowerCase().contains("play.google.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else
                if (isInHouse) {
                    // in house article
                    List<String> list = new ArrayList<>(1);
                    list.add(url);

                    Intent intent = ArticlesActivity.createIntent(mContext, LatArticlesActivity.class,
                            LatGalleryActivity.class, url,
                            list, mContext.getResources().getString(R.string.whats_new), null, false);
                    mContext.startActivity(intent);
                } else {
                    // open external url in webview

                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("web_url_param", url);
                    mContext.startActivity(intent);

                }

            }
        } else if (action.toLowerCase().contains("dialog")) {

            // Dialog actions are lowercased and stripped of the dialog: prefix; only alerts is
            // handled, and other names do nothing.
            String dialog = action.toLowerCase().replace("dialog:", "");
            switch (dialog) {
                case "alerts":
                    // With alerts enabled the alert list opens in the content container; otherwise
                    // the alert settings fragment is added.
                    if (AlertsManager.getInstance().isAlertsEnabled()) {
                        mContext.openAlertsList(R.id.content, false);
                    } else {
                        AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();
                        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                        ft.add(alertSettingsFragment, "alerts_dialog");
                        ft.commitAllowingStateLoss();
                    }
                    break;
            }
        }
    }



    private void showPopup() {
        dismiss();
        whatsNewFragment = new WhatsNewFragment();
        whatsNewFragment.setListener(new WhatsNewFragment.WhatsNewDialogCallbacks() {
            @Override
            public void onCancel() {
                // Show once only
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN, true).apply();
                // Both buttons write all three values, so both the plain flag and the per-version
                // flag block a reshow, and the date feeds the date rule.
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN_VERSION +
                        mContext.getResources().getInteger(R.integer.whats_new_version), true).apply();
                mSharedPreferences.edit().putLong(KEY_WHATS_NEW_SHOWN_DATE, new Date().getTime()).apply();

                dismiss();
            }

            @Override
            public void onContinue() {
                // Show once only
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN, true).apply();
                mSharedPreferences.edit().putBoolean(KEY_WHATS_NEW_SHOWN_VERSION +
                        mContext.getResources().getInteger(R.integer.whats_new_version), true).apply();
                mSharedPreferences.edit().putLong(KEY_WHATS_NEW_SHOWN_DATE, new Date().getTime()).apply();

                List<String> list = new ArrayList<>(1);
                // The feature URL is both the starting article and the only entry in the article
                // list.
                list.add(((AppConfig) ((IMainApp) mContext.getApplicationContext())
                        .getConfigManager().getAppConfig()).getWhatsNewFeatureUrl());

                Intent intent = ArticlesActivity.createIntent(mContext, LatArticlesActivity.class,
                        LatGalleryActivity.class, ((AppConfig) ((IMainApp) mContext.getApplicationContext())
                                .getConfigManager().getAppConfig()).getWhatsNewFeatureUrl(),
                        list, mContext.getResources().getString(R.string.whats_new), null, false);
                mContext.startActivity(intent);

                dismiss();
            }

        });

        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        ft.add(whatsNewFragment, "whatsnew_dialog");
        // Lets the add go through even after the activity has saved its state, at the cost that
        // the fragment is not restored with that state.
        ft.commitAllowingStateLoss();

    }

    /**
     * isHidden only reflects hide() calls, so a shown dialog is dismissed here; neither field is
     * cleared.
     */
    public void dismiss() {
        if (whatsNewFragment != null && !whatsNewFragment.isHidden()) {
            whatsNewFragment.dismiss();
        }

        if (additionalWhatsNewFragment != null && !additionalWhatsNewFragment.isHidden()) {
            additionalWhatsNewFragment.dismiss();
        }
    }

    /**
     * Parses the resource string as dd-MMM-yyyy in the default locale, so month abbreviations must
     * match that locale. On a parse error it returns the current time, and the date rule can then
     * pass only within the same millisecond, so in practice the shown flags decide.
     */
    private Date getDialogShowDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            return dateFormat.parse(mContext.getString(R.string.whats_new_dialog_delay_show_date));
        } catch (ParseException ex) {
            ex.printStackTrace();
            return new Date();
        }
    }
}
