/*
 * Static helpers that store and read the paywall's articles, its subscription and its signed-in
 * user in SQLite, each call fetching the shared database handle from PaywallHelper. Rows become
 * ContentValues and turn back into objects through the cursor delegators, which encrypt user and
 * subscription fields on write and decrypt them on read. Every subscription write empties the
 * table, inserts one row and then reloads it into the billing helper's cached subscription, so the
 * cache follows the table. Reads of the user take the first row of the user table as the logged-in
 * user.
 */
package com.main.paywall.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.delegator.ArticleCursorDelegator;
import com.main.paywall.database.delegator.SubscriptionCursorDelegator;
import com.main.paywall.database.delegator.UserCursorDelegator;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.network.model.CommonUser;

/**
 * Perform database operations.
 */

public class DataHelper {

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails; the
     * article table has no key, so saving the same id twice adds a second row.
     */
    public static long insertArticle(ArticleMeta article, String articleTableName) {
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.COLUMN_ARTICLE_ID, article.getId());
        contentValues.put(DatabaseHelper.COLUMN_ARTICLE_ACCESS, article.getAccess());
        return database.insert(articleTableName, null, contentValues);
    }

    /**
     * Despite the name, this matches on the article id column; it returns the first matching row,
     * or null when none match, and the finally block closes the cursor even if reading throws.
     */
    public static ArticleMeta getArticleByUrl(String articleId, String articleTableName) {
        SQLiteDatabase db = PaywallHelper.getInstance().getDB();
        Cursor articleCursor = db.rawQuery("SELECT * from " + articleTableName + " where " + DatabaseHelper.COLUMN_ARTICLE_ID + " = ?", new String[]{articleId});
        ArticleCursorDelegator delegator = new ArticleCursorDelegator(articleCursor);
        try {
            return delegator.getSingle();
        } finally {
            delegator.close();
        }
    }

    public static void removeArticleByUrl(String articleId, String articleTableName) {
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        
        // Any exception from the delete is caught and dropped, and the handle is closed afterwards
        // whether or not the delete ran.
        try {
        	String whereCluase = DatabaseHelper.COLUMN_ARTICLE_ID + "=?";
        	String aId = articleId;
        	
        	String[] whereArgs = new String[] { aId };
        	
        	database.delete(articleTableName, whereCluase, whereArgs);
        } catch (Exception e) {
        } finally {
        	database.close();
        }
    }

    /**
     * Clears only TABLE_ARTICLE; rows that insertArticle wrote under another table name stay.
     */
    public static void cleanArticles() {
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        database.delete(DatabaseHelper.TABLE_ARTICLE, null, null);
    }

    public static void saveSubscriptionDetails(Purchase sub, boolean useServer, boolean verified) {
        // Clearing first leaves a single subscription row, so readSubscriptionFromDB picks up this
        // purchase and not an older one.
        cleanupSubscriptionInDB();
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();

        Subscription subscription = new Subscription();
        subscription.setReceiptInfo(sub.getOriginalJson());
        subscription.setReceiptNumber(sub.getOrderId());
        // Only the first SKU is kept, so the purchase must carry at least one.
        subscription.setStoreSKU(sub.getSkus().get(0));
        subscription.setPurchaseToken(sub.getPurchaseToken());
        subscription.setTransactionDate(sub.getPurchaseTime());
        subscription.setSynced(useServer);
        subscription.setVerified(verified);
        subscription.setSignature(sub.getSignature());
        // The purchase state fills the response code field.
        subscription.setResponseCode(sub.getPurchaseState());
        database.insert(DatabaseHelper.TABLE_SUBSCRIPTION, null, SubscriptionCursorDelegator.getContentValues(subscription));
        readSubscriptionFromDB();
    }

    public static void cleanUsers() {
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        database.delete(DatabaseHelper.TABLE_USER, null, null);
    }

    /**
     * Requires a logged-in user, because the stored row is used without a null check. Identity and
     * sign-in fields are copied and the three access fields are replaced; extras and subscription
     * provider are not copied, so they are written from the new User and not from the stored row.
     * The update has no where clause, so it rewrites every row of the user table.
     */
    public static void resetPaywallUserAccess(String accessLevel, String accessExpiry, String accessPurchaseLocation) {
        User userToUpdate = getLoggedInUser();
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        User user = new User();
        user.setDisplayName(userToUpdate.getDisplayName());
        user.setUserId(userToUpdate.getUserId());
        user.setUuid(userToUpdate.getUuid());
        user.setUuid2(userToUpdate.getUuid2());
        user.setAccessLevel(accessLevel);
        user.setAccessExpiry(accessExpiry);
        user.setAccessPurchaseLocation(accessPurchaseLocation);
        user.setSingedInThrough(userToUpdate.getSingedInThrough());
        database.update(DatabaseHelper.TABLE_USER, UserCursorDelegator.getContentValues(user), null, null);
    }

    /**
     * Returns the first row of the user table, decoded, or null when the table is empty; the query
     * has no ORDER BY, so with several rows SQLite's row order decides which one is returned.
     */
    public static User getLoggedInUser() {
        SQLiteDatabase db = PaywallHelper.getInstance().getDB();
        Cursor userCursor = db.rawQuery("SELECT * from " + DatabaseHelper.TABLE_USER, null);
        UserCursorDelegator delegator = new UserCursorDelegator(userCursor);
        try {
            return delegator.getSingleObject();
        } finally {
            delegator.close();
        }
    }

    /**
     * isSubscriber maps to "all_access" or "no_access", and a null or empty signedInThrough
     * becomes "EMAIL".
     */
    public static void setPaywallUser(CommonUser commonUser, String signedInThrough) {
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();

        User user = new User();
        user.setDisplayName(commonUser.getDisplayName());
        user.setUserId(commonUser.getEmail());
        user.setUuid(commonUser.getGuid());
        user.setUuid2(commonUser.getGuid2());
        user.setExtra1(commonUser.getExtra1());
        user.setExtra2(commonUser.getExtra2());
        user.setAccessLevel(commonUser.isSubscriber() ? "all_access" : "no_access");
        user.setAccessExpiry(commonUser.getSubscriptionExpireTime());
        user.setAccessPurchaseLocation(commonUser.getSource());
        user.setSingedInThrough(TextUtils.isEmpty(signedInThrough) ? "EMAIL" : signedInThrough);
        user.setSubscriptionProvider(commonUser.getSubscriptionProvider());
        ContentValues userContent = UserCursorDelegator.getContentValues(user);
        User storeUser = getLoggedInUser();
        // Updates the stored row when one exists and the incoming email is null or equal to the
        // stored id; otherwise inserts. Example: with "a@x" stored, an incoming "a@x" or null
        // updates that row, while "b@x" adds a second row and leaves the first in place.
        if (storeUser != null && (user.getUserId() == null || (user.getUserId().equals(storeUser.getUserId())))) {
            database.update(DatabaseHelper.TABLE_USER, userContent, DatabaseHelper.COLUMN_USER_ID + " LIKE ?", new String[]{storeUser.getUserId()});
        } else {
            database.insert(DatabaseHelper.TABLE_USER, null, userContent);
        }
    }

    public static void cleanupSubscriptionInDB() {
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        database.delete(DatabaseHelper.TABLE_SUBSCRIPTION, null, null);
    }

    /**
     * Loads the first subscription row into the billing helper's cached subscription, or null when
     * the table is empty, so an empty table clears the cache.
     */
    public static void readSubscriptionFromDB() {
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        Cursor subscriptionCursor = database.rawQuery("SELECT * from " + DatabaseHelper.TABLE_SUBSCRIPTION, null);
        SubscriptionCursorDelegator delegator = new SubscriptionCursorDelegator(subscriptionCursor);
        try {
            Subscription subscription = delegator.getSingleObject();
            PaywallHelper.getInstance().getBillingHelper().setCachedSubscription(subscription);
        } finally {
            delegator.close();
        }
    }

    /**
     * Same replace-then-reload order as saveSubscriptionDetails, for a Subscription the caller has
     * already built.
     */
    public static void updatesSubscriptionDetails(Subscription s) {
        cleanupSubscriptionInDB();
        SQLiteDatabase database = PaywallHelper.getInstance().getDB();
        database.insert(DatabaseHelper.TABLE_SUBSCRIPTION, null, SubscriptionCursorDelegator.getContentValues(s));
        readSubscriptionFromDB();
    }
}
