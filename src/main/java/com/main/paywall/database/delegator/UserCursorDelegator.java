/*
 * Converts between User objects and user-table rows: getContentValues encrypts every field with
 * the inherited encrypt, and getObject decrypts each column back with getStringDecrypt. Both
 * methods cover the same eleven columns, so a column added to one must also go into the other and
 * into the table schema. Crypto or Base64 failures become a RuntimeException.
 */
package com.main.paywall.database.delegator;

import android.content.ContentValues;
import android.database.Cursor;

import com.main.paywall.database.DatabaseHelper;
import com.main.paywall.database.model.User;
import com.evrerel.android.commons.util.Base64DecoderException;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class UserCursorDelegator extends CursorDelegate<User> {

    public UserCursorDelegator(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor is on, so the cursor must already be positioned on a valid row.
     */
    @Override
    public User getObject() {
        try {
            User user = new User();
            user.setDisplayName(getStringDecrypt(DatabaseHelper.COLUMN_USER_DISPLAY));
            user.setUserId(getStringDecrypt(DatabaseHelper.COLUMN_USER_ID));
            user.setUuid(getStringDecrypt(DatabaseHelper.COLUMN_USER_UUID));
            user.setUuid2(getStringDecrypt(DatabaseHelper.COLUMN_USER_UUID_SECONDARY));
            user.setAccessLevel(getStringDecrypt(DatabaseHelper.COLUMN_USER_ACCESS));
            user.setAccessExpiry(getStringDecrypt(DatabaseHelper.COLUMN_USER_EXPIRY));
            user.setAccessPurchaseLocation(getStringDecrypt(DatabaseHelper.COLUMN_USER_PURCHASE_LOCATION));
            // The sign-in provider column fills the SingedInThrough field.
            user.setSingedInThrough(getStringDecrypt(DatabaseHelper.COLUMN_USER_PROVIDER));
            user.setSubscriptionProvider(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_PROVIDER));
            user.setExtra1(getStringDecrypt(DatabaseHelper.COLUMN_USER_EXTRA1));
            user.setExtra2(getStringDecrypt(DatabaseHelper.COLUMN_USER_EXTRA2));
            return user;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Decoding error");
        } catch (Base64DecoderException e) {
            throw new RuntimeException("Decoding error");
        }
    }

    /**
     * Returns a new empty list and does not read the cursor.
     */
    @Override
    public List<User> getObjectList() {
        List<User> users = new ArrayList<User>();
        return users;
    }

    /**
     * Fields left unset on the User are still passed to encrypt and put, so an update writes every
     * column, not just the ones that changed.
     */
    public static ContentValues getContentValues(User user) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DatabaseHelper.COLUMN_USER_DISPLAY, encrypt(user.getDisplayName()));
            contentValues.put(DatabaseHelper.COLUMN_USER_ID, encrypt(user.getUserId()));
            contentValues.put(DatabaseHelper.COLUMN_USER_UUID, encrypt(user.getUuid()));
            contentValues.put(DatabaseHelper.COLUMN_USER_UUID_SECONDARY, encrypt(user.getUuid2()));
            contentValues.put(DatabaseHelper.COLUMN_USER_ACCESS, encrypt(user.getAccessLevel()));
            contentValues.put(DatabaseHelper.COLUMN_USER_EXPIRY, encrypt(user.getAccessExpiry()));
            contentValues.put(DatabaseHelper.COLUMN_USER_PURCHASE_LOCATION, encrypt(user.getAccessPurchaseLocation()));
            contentValues.put(DatabaseHelper.COLUMN_USER_PROVIDER, encrypt(user.getSingedInThrough()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_PROVIDER, encrypt(user.getSubscriptionProvider()));
            contentValues.put(DatabaseHelper.COLUMN_USER_EXTRA1, encrypt(user.getExtra1()));
            contentValues.put(DatabaseHelper.COLUMN_USER_EXTRA2, encrypt(user.getExtra2()));
            return contentValues;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Encoding exception");
        }
    }

    /**
     * Returns the first row, or null for an empty table, which DataHelper treats as no logged-in
     * user.
     */
    public User getSingleObject() {
        if (cursor.moveToFirst()) {
            return getObject();
        }
        return null;
    }

    public void close() {
        cursor.close();
    }

}
