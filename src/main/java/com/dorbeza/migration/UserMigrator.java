/*
 * Moves a logged-in user's account data and alert preferences from JSON files in app storage into
 * the paywall and alert managers. migrateUser runs the account step before the alerts step; each
 * reads its own file, parses it with Gson, applies it and then deletes the file. The alerts step
 * is skipped, and its file dropped, once the alert-topics preference is already set. The alert
 * settings are applied two seconds later through a Handler, while the file deletion and preference
 * update happen at once.
 */
package com.dorbeza.migration;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.dorbeza.paywall.migration.MigrationResult;
import com.dorbeza.paywall.network.Utils;
import com.dorbeza.specialsection.ThirdPartyContentManager;
import com.main.paywall.PaywallHelper;
import com.main.paywall.network.model.CommonUser;
import com.selrator.notifications.AlertsManager;
import com.selrator.settings.BasePrefUtils;

import java.io.File;

public class UserMigrator {
    public static final String TAG_ALERTS_MIGRATOR = "ALERTS MIGRATOR";

    public static void migrateUser(Context context) {
        if (context == null) {
            return;
        }

        loggedInUserMigrator(context);
        userPreferenceMigrator(context);
    }

    private static void userPreferenceMigrator(final Context context) {
        File file = new File(context.getFilesDir(), "alerts.json");

        if (!file.exists()) {
            return;
        }

        // Topics already configured means alert choices exist, so the stored file is discarded
        // without touching them.
        boolean alertTopicsConfigured = BasePrefUtils.alertTopicsConfigured(context);
        if (alertTopicsConfigured) {
            deleteMigrationFile(file, TAG_ALERTS_MIGRATOR);
            return;
        }

        final String result = ThirdPartyContentManager.loadJSONFromFiles(context, file);

        if (result.isEmpty()) {
            deleteMigrationFile(file, TAG_ALERTS_MIGRATOR);
            return;
        }
        final MigrationAlertSettings migrationAlertSettings;
        try {
            Gson gson = new Gson();
            migrationAlertSettings = gson.fromJson(result, MigrationAlertSettings.class);
        } catch (Throwable e) {
            Log.i(TAG_ALERTS_MIGRATOR, "File has wrong format");
            deleteMigrationFile(file, TAG_ALERTS_MIGRATOR);
            return;
        }

        // The Handler is tied to the calling thread's Looper, so the settings are applied on that
        // thread after a 2000 ms delay; a calling thread without a Looper makes this constructor
        // throw.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // Opted-in users get alerts turned on plus one topic subscription per segment;
                    // otherwise alerts are turned off and segments are ignored. An
                    // IllegalStateException from the alerts manager is swallowed.
                    if (migrationAlertSettings.isUserOptedIn) {
                        AlertsManager.getInstance().setAlertsEnabled(true);
                        UserMigrator.subscribeToTopics(migrationAlertSettings.Segments, context);
                    } else {
                        AlertsManager.getInstance().setAlertsEnabled(false);
                    }
                } catch (IllegalStateException e) {
                    // ignored
                }
            }
        }, 2000);

        // These run at once, before the delayed runnable, so the file is gone and the flag is set
        // even if applying the settings later fails.
        deleteMigrationFile(file, TAG_ALERTS_MIGRATOR);
        BasePrefUtils.setAlertTopicsConfigured(context, true);
    }

    private static void deleteMigrationFile(File file, String logTag) {
        boolean deleted = file.delete();
        if (!deleted) {
            Log.i(logTag, "File not deleted");
        }
    }

    private static void subscribeToTopics(String[] topics, Context context) {
        // A missing Segments array leaves alerts enabled with no topics added.
        if (topics == null) {
            return;
        }

        AlertsManager alertsFetcher = AlertsManager.getInstance();
        for (String alert : topics) {
            alertsFetcher.enableAlertsTopic(alert, true);
        }
    }


    private static void loggedInUserMigrator(Context context) {
        File file = new File(context.getFilesDir(), "subscription.json");

        if (!file.exists()) {
            return;
        }

        String result = ThirdPartyContentManager.loadJSONFromFiles(context, file);

        // This path deletes without logging a failed deletion, unlike the other exits.
        if (result.isEmpty()) {
            file.delete();
            return;
        }

        final MigrationResult migrationresult;
        try {
            Gson gson = new Gson();
            migrationresult = gson.fromJson(result, MigrationResult.class);
        } catch (Throwable e) {
            Log.i("USER MIGRATOR", "File has wrong format");
            deleteMigrationFile(file, "USER MIGRATOR");
            return;
        }

        if (migrationresult != null) {
            CommonUser commonUser = new CommonUser();

            commonUser.displayName = migrationresult.user.display_name;
            commonUser.email = migrationresult.user.email;
            // Subscriber status needs a subscription object with a valid level; with no
            // subscription the expiry is an empty string and the provider is NONE. An
            // expiration_date of 1700 becomes the string "1700", and the provider is looked up
            // from the levels only when the user counts as a subscriber.
            commonUser.isSubscriber = (migrationresult.user.subscription != null) ? Utils.hasValidSubscriptionLevel(migrationresult.user.subscription.subscription_levels) : false;
            commonUser.subscriptionExpireTime = (migrationresult.user.subscription != null) ? Long.toString(migrationresult.user.subscription.expiration_date) : "";
            commonUser.subscriptionProvider = (commonUser.isSubscriber) ? Utils.getSubscriptionType(migrationresult.user.subscription.subscription_levels) : "NONE";
            commonUser.guid = migrationresult.user.ssor_id;

            PaywallHelper.getInstance().updateUser(commonUser);
        }

        // Reached after a successful update and after a null parse result alike, so the file is
        // removed either way.
        deleteMigrationFile(file, "USER MIGRATOR");
    }
}
