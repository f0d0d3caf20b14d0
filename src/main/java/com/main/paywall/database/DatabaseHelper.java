/*
 * Defines the names of the paywall's three SQLite tables and their columns, builds their CREATE
 * TABLE statements and handles schema versions through SQLiteOpenHelper. On a fresh install
 * onCreate builds the full current schema; on an older file onUpgrade adds the columns that
 * version lacks with ALTER TABLE. DataHelper and the cursor delegators share the column constants,
 * so renaming one changes what both read and write.
 */
package com.main.paywall.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database creation and management of db version.
 */

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "whitelabel.paywall";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and each older version
     * then needs a branch that brings it to the new schema.
     */
    private static final int DB_VERSION = 4;
    public static final String COLUMN_ARTICLE_ID = "articleId";
    public static final String COLUMN_ARTICLE_ACCESS = "articleAccessLevel";

    public static final String COLUMN_SUBSCRIPTION_STORE_UID = "subStoreId";
    public static final String COLUMN_SUBSCRIPTION_SKU = "subSKU";
    public static final String COLUMN_SUBSCRIPTION_RECEIPT_INFO = "subReceiptInfo";
    public static final String COLUMN_SUBSCRIPTION_RECEIPT_NUMBER = "subReceiptNumber";
    public static final String COLUMN_SUBSCRIPTION_TRANSACTION_DATE = "subTransactionDate";
    public static final String COLUMN_SUBSCRIPTION_EXPIRY = "subExpiry";
    public static final String COLUMN_SUBSCRIPTION_SYNCED = "subSynced";
    public static final String COLUMN_SUBSCRIPTION_VERIFIED = "subVerified";
    public static final String COLUMN_SUBSCRIPTION_UUID = "subUUID";
    public static final String COLUMN_SUBSCRIPTION_SIGNATURE = "subscriptionSignature";
    public static final String COLUMN_SUBSCRIPTION_RESPONSE_CODE = "subscriptionResponseCode";

    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_USER_ACCESS = "userAccessLevel";
    public static final String COLUMN_USER_DISPLAY = "userDisplayName";
    public static final String COLUMN_USER_UUID = "userUUID";
    public static final String COLUMN_USER_UUID_SECONDARY = "userUUIDSecond";
    public static final String COLUMN_USER_EXPIRY = "userAccessExpiry";
    public static final String COLUMN_USER_PROVIDER = "userSignInProvider";
    public static final String COLUMN_USER_PURCHASE_LOCATION = "userPurchaseLocation";
    /**
     * Despite its prefix, this column belongs to the user table.
     */
    public static final String COLUMN_SUBSCRIPTION_PROVIDER = "subscriptionProvider";
    public static final String COLUMN_USER_EXTRA1 = "extraValue1";
    public static final String COLUMN_USER_EXTRA2 = "extraValue2";

    public static final String TABLE_ARTICLE = "articleTable";
    public static final String TABLE_SUBSCRIPTION = "subscriptionTable";
    public static final String TABLE_USER = "userTable";

    /**
     * Each ALTER adds one column; SQLite rejects adding a column that already exists, so each one
     * runs only for versions whose tables lack that column.
     */
    public static final String ALTER_ADD_SECONDARY_UUID_TO_USER_TABLE = "ALTER TABLE "+ TABLE_USER + " ADD COLUMN "+ COLUMN_USER_UUID_SECONDARY + " TEXT;";
    public static final String ALTER_ADD_EXTRAS1_TO_USER_TABLE = "ALTER TABLE "+ TABLE_USER + " ADD COLUMN "+ COLUMN_USER_EXTRA1 + " TEXT;";
    public static final String ALTER_ADD_EXTRAS2_TO_USER_TABLE = "ALTER TABLE "+ TABLE_USER + " ADD COLUMN "+ COLUMN_USER_EXTRA2 + " TEXT;";
    public static final String ALTER_ADD_SIGNATURE_TO_SUBSCRIPTION_TABLE = "ALTER TABLE "+ TABLE_SUBSCRIPTION + " ADD COLUMN "+ COLUMN_SUBSCRIPTION_SIGNATURE + " TEXT;";
    /**
     * INTEGER matches the plain, unencrypted integer that the subscription delegator writes and
     * reads.
     */
    public static final String ALTER_ADD_RECEIPT_CODE_TO_SUBSCRIPTION_TABLE = "ALTER TABLE "+ TABLE_SUBSCRIPTION + " ADD COLUMN "+ COLUMN_SUBSCRIPTION_RESPONSE_CODE + " INTEGER;";


    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Both columns are NOT NULL and there is no key, so an article with a null id or access level
     * fails to insert, while duplicate ids are accepted.
     */
    public static String getArticleCreation() {
        StringBuilder cArticleTable = new StringBuilder();
        return cArticleTable.append("CREATE TABLE ")
                .append(TABLE_ARTICLE).append(" (")
                .append(COLUMN_ARTICLE_ID).append(" TEXT NOT NULL, ")
                .append(COLUMN_ARTICLE_ACCESS).append(" TEXT NOT NULL)")
                .toString();
    }

    /**
     * Already includes the secondary UUID and both extras columns, so a fresh install needs none
     * of the ALTERs.
     */
    public static String getUserCreation() {
        StringBuilder cUserTable = new StringBuilder();
        return cUserTable.append("CREATE TABLE ")
                .append(TABLE_USER).append(" (")
                .append(COLUMN_USER_ID).append(" TEXT, ")
                .append(COLUMN_USER_DISPLAY).append(" TEXT, ")
                .append(COLUMN_USER_UUID).append(" TEXT, ")
                .append(COLUMN_USER_UUID_SECONDARY).append(" TEXT, ")
                .append(COLUMN_USER_EXTRA1).append(" TEXT, ")
                .append(COLUMN_USER_EXTRA2).append(" TEXT, ")
                .append(COLUMN_USER_ACCESS).append(" TEXT, ")
                .append(COLUMN_USER_EXPIRY).append( " TEXT, ")
                .append(COLUMN_USER_PROVIDER).append(" TEXT, ")
                .append(COLUMN_USER_PURCHASE_LOCATION).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_PROVIDER).append(" TEXT)")
                .toString();
    }

    /**
     * Every column is TEXT except the response code; the subscription delegator writes encrypted
     * values into the text columns.
     */
    public static String getSubscriptionCreation() {
        StringBuilder cSubscriptionTable = new StringBuilder();
        return cSubscriptionTable.append("CREATE TABLE ")
                .append(TABLE_SUBSCRIPTION).append(" (")
                .append(COLUMN_SUBSCRIPTION_STORE_UID).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_SKU).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_RECEIPT_INFO).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_RECEIPT_NUMBER).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_TRANSACTION_DATE).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_EXPIRY).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_SYNCED).append("  TEXT, ")
                .append(COLUMN_SUBSCRIPTION_VERIFIED).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_UUID).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_SIGNATURE).append(" TEXT, ")
                .append(COLUMN_SUBSCRIPTION_RESPONSE_CODE).append(" INTEGER)")
                .toString();
    }


    /**
     * Runs when no database file exists and creates all three tables directly at the current
     * version.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(getArticleCreation());
        database.execSQL(getUserCreation());
        database.execSQL(getSubscriptionCreation());
    }

    /**
     * Each branch runs every step from its old version up to the current one, with no chaining
     * between branches. Example: a version-2 file already has the secondary UUID, so it gets the
     * two extras plus signature and response code, while a version-3 file lacks only the two
     * subscription columns. A file already at version 4 matches no branch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if(oldVersion == 1 && newVersion > oldVersion) {
            database.execSQL(ALTER_ADD_SECONDARY_UUID_TO_USER_TABLE);
            database.execSQL(ALTER_ADD_EXTRAS1_TO_USER_TABLE);
            database.execSQL(ALTER_ADD_EXTRAS2_TO_USER_TABLE);
            database.execSQL(ALTER_ADD_SIGNATURE_TO_SUBSCRIPTION_TABLE);
            database.execSQL(ALTER_ADD_RECEIPT_CODE_TO_SUBSCRIPTION_TABLE);
        } else if (oldVersion == 2 && newVersion > oldVersion)  {
            database.execSQL(ALTER_ADD_EXTRAS1_TO_USER_TABLE);
            database.execSQL(ALTER_ADD_EXTRAS2_TO_USER_TABLE);
            database.execSQL(ALTER_ADD_SIGNATURE_TO_SUBSCRIPTION_TABLE);
            database.execSQL(ALTER_ADD_RECEIPT_CODE_TO_SUBSCRIPTION_TABLE);
        } else if (oldVersion == 3 && newVersion > oldVersion) {
            database.execSQL(ALTER_ADD_SIGNATURE_TO_SUBSCRIPTION_TABLE);
            database.execSQL(ALTER_ADD_RECEIPT_CODE_TO_SUBSCRIPTION_TABLE);
        }

    }

}
