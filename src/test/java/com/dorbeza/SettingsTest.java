/*
 * Builds SettingsActivity, reads its framework PreferenceFragment from the fragment container, and
 * clicks preferences by key. It then checks the intents Robolectric recorded, the dialog shown, or
 * the stored state. open() replaces the activity field on each call, so a test that reopens the
 * screen acts on the newest activity. The tests cover the login row when signed out and when
 * signed in, the support rows' URLs from SettingsConfig, night mode reaching fronts and articles,
 * and the offline-reading screen. The @After hook signs out so a signed-in user does not carry
 * into other tests.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.MainActivity;
import com.dorbeza.activities.SettingsActivity;
import com.dorbeza.config.SettingsConfig;
import com.evrerel.flagship.features.articles.recycler.ArticleRecyclerAdapter;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.main.paywall.PaywallHelper;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.ui.LoginActivity;
import com.selrator.settings.SettingsOfflineFragmentV1;
import com.selrator.sync.SyncSettings;
import com.selrator.webview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, its offline-reading sections and its night mode switch. */
public class SettingsTest extends AppTest {

    /**
     * Set by open(); tests read recorded intents through it and call the offline-screen hook on
     * it.
     */
    private SettingsActivity activity;

    /**
     * The screen uses framework preferences, so the fragment comes from getFragmentManager()
     * rather than the support manager.
     */
    private PreferenceFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void click(PreferenceFragment fragment, String key) {
        // Fails with the key as the message when the preference is absent, then passes it to
        // onPreferenceTreeClick as a tap on its row would.
        Preference preference = fragment.findPreference(key);
        assertNotNull(key, preference);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), preference);
    }

    @After
    public void signOut() {
        PaywallHelper.getInstance().cleanUsers();
    }

    @Test
    public void loginEntryOpensLoginOrLogsTheReaderOut() throws Exception {
        PreferenceFragment settings = open();
        screenshot(activity.getWindow().getDecorView(), "settings");
        click(settings, "prefLogin");
        // Signed out, the login row must start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull("delete account is offered only when signed in", settings.findPreference("prefDeleteAccount"));

        CommonUser reader = new CommonUser();
        reader.email = "reader@example.com";
        reader.displayName = "Sam R.";
        reader.guid = "ad3fee3e2a3f1a5451d11246";
        // Signs a reader in through PaywallHelper. Reopening then rebuilds the fragment, which
        // must now include the delete-account row.
        PaywallHelper.getInstance().updateUser(reader);
        settings = open();
        assertNotNull(settings.findPreference("prefDeleteAccount"));
        click(settings, "prefLogin");
        // Signed in, the login row shows a confirmation dialog, and its positive button must sign
        // the reader out.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fixed 300 ms pause, since the sign-out may finish after the click returns.
        waitFor(() -> false, 300);
        assertFalse(PaywallHelper.getInstance().isUserLoggedIn());
    }

    @Test
    public void supportRowsOpenWhatTheirSettingsName() {
        SettingsConfig config = LatApp.instance.getConfigManager().getAppConfig().getSettings();
        PreferenceFragment settings = open();
        click(settings, "prefFAQ");
        // FAQ and contact us must start WebViewActivity with the configured URL in web_url_param.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(config.getFaqUrl(), web.getStringExtra("web_url_param"));
        click(settings, "prefContactUs");
        assertEquals(config.getContactUsURL(), shadowOf(activity).getNextStartedActivity().getStringExtra("web_url_param"));
        click(settings, "prefLoginHelp");
        // The started intent wraps the email intent in EXTRA_INTENT, as a chooser intent does, so
        // the SENDTO action is read from that inner intent.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The configured login-help URL is expected to carry a query already, which is why the
        // body is appended with an ampersand.
        assertTrue(email.getDataString(), email.getDataString().startsWith(config.getLoginHelpUrl() + "&body="));
    }

    @Test
    public void nightModeSwitchTurnsFrontsAndArticlesDark() {
        PreferenceFragment settings = open();
        // performClick on the switch toggles it and stores the new value. The MainActivity built
        // afterwards must read that value, so its front reports night mode.
        settings.findPreference("prefToggleNightMode").performClick(settings.getPreferenceScreen());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            SectionLayoutView front = AdsTest.find(main.getWindow().getDecorView(), SectionLayoutView.class);
            return front != null && front.isNightModeEnabled();
        }, 10000));
        // An article opened afterwards must also pick up night mode, read here from its page
        // adapter.
        android.app.Activity article = ArticlesTest.open(ArticlesTest.host(), ArticlesTest.PARK);
        RecyclerView pages = article.findViewById(com.lorvalor.android.articles.R.id.native_article_rv);
        assertTrue(((ArticleRecyclerAdapter) pages.getAdapter()).getNightMode());
    }

    /** The settings screen drops its offline-reading rows; the screen opens through the activity's hook and its switch turns offline reading on. */
    @Test
    public void offlineReadingScreenListsTheSectionsToSync() {
        PreferenceFragment settings = open();
        assertNull(settings.findPreference("prefDownloadNow"));
        activity.openOfflinePreferencesScreen();
        // Fixed 200 ms pause so that the switch to the offline fragment has taken effect before
        // the container is read again.
        waitFor(() -> false, 200);
        PreferenceFragment offline = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(offline instanceof SettingsOfflineFragmentV1);
        PreferenceGroup sections = (PreferenceGroup) offline.findPreference("prefCatOfflineSections");
        assertTrue(sections.getPreferenceCount() > 0);
        // The first section switch is expected to be on by default.
        assertTrue(((SwitchPreference) sections.getPreference(0)).isChecked());
        // its switch turns offline reading on
        ListView list = offline.getView().findViewById(android.R.id.list);
        // Clicks position 0 of the preference list through the ListView, the same route a tap on
        // that row takes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(SyncSettings.getDefaultInstance().isOfflineReadingEnabled(activity));
    }
}
