/*
 * Writes legacy login and favorites JSON files into the app's files directory, runs the user
 * migrator and then the favorites importer, and checks the results. Both files must be deleted,
 * the login must become the signed-in paywall user, and the favorite's URL must be stored as a
 * FAVORITE article. The @After hook clears the paywall users so the imported sign-in does not leak
 * into later tests.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeza.migration.FavoritesMigrator;
import com.dorbeza.migration.UserMigrator;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.main.paywall.PaywallHelper;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The start-up migration imports the legacy login and favorites files, then deletes them. */
public class MigrationTest extends AppTest {

    @After
    public void signOut() {
        PaywallHelper.getInstance().cleanUsers();
    }

    /**
     * Writes the JSON as UTF-8 to a file with that name, replacing any existing file, and returns
     * the file for the existence checks.
     */
    private static File legacy(String name, String json) throws Exception {
        File file = new File(LatApp.instance.getFilesDir(), name);
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void legacyLoginAndFavoritesAreImportedOnceThenDeleted() throws Exception {
        File user = legacy("subscription.json", "{\"user\":{\"display_name\":\"Sam R.\",\"email\":\"reader@example.com\",\"ssor_id\":\"ad3fee3e2a3f1a5451d11246\"}}");
        String url = "https://news.example.com/food/farmers-market-opens-for-summer";
        File favorites = legacy("favorites.json", "[{\"contentUrl\":\"" + url + "\"}]");

        UserMigrator.migrateUser(LatApp.instance);
        FavoritesMigrator.importFavorites(LatApp.instance);

        assertFalse(user.exists());
        assertFalse(favorites.exists());
        // The migrated user's id is expected to be the email from the legacy file.
        assertEquals("reader@example.com", PaywallHelper.getInstance().getLoggedInUser().getUserId());
        ArticleManager articles = LatApp.instance.getMainAppController().getArticleManager();
        AtomicReference<List<UserArticleStatus>> saved = new AtomicReference<>();
        // The saved favorite may not be stored yet when the import returns, so the query repeats
        // until it yields something or 10 seconds pass. Each round waits up to 5 seconds for one
        // of the three callbacks.
        long end = System.currentTimeMillis() + 10000;
        do {
            saved.set(null);
            articles.getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE)
                    .subscribe(saved::set, e -> saved.set(Collections.emptyList()), () -> saved.compareAndSet(null, Collections.emptyList()));
            assertTrue(waitFor(() -> saved.get() != null, 5000));
        } while (saved.get().isEmpty() && System.currentTimeMillis() < end);
        assertEquals(url, saved.get().get(0).getArticleUrl());
    }
}
