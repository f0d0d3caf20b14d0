/*
 * Converts between Subscription objects and subscription-table rows. Writing passes every field
 * except the response code through the inherited encrypt, and reading reverses it column by column
 * with the matching decrypt getter, so the two methods must cover the same columns. Crypto and
 * Base64 failures surface as RuntimeException, so callers such as DataHelper see unchecked errors.
 */
package com.main.paywall.database.delegator;

import android.content.ContentValues;
import android.database.Cursor;

import com.main.paywall.database.DatabaseHelper;
import com.main.paywall.database.model.Subscription;
import com.evrerel.android.commons.util.Base64DecoderException;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cursor processor for subscription data cache
 */
public class SubscriptionCursorDelegator extends CursorDelegate<Subscription> {

    public SubscriptionCursorDelegator(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor is on, so the cursor must already be positioned on a valid row.
     */
    @Override
    public Subscription getObject() {
        try {
            Subscription subscription = new Subscription();
            subscription.setExpirationDate(getLongDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_EXPIRY));
            subscription.setReceiptInfo(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_RECEIPT_INFO));
            subscription.setReceiptNumber(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_RECEIPT_NUMBER));
            // One stored date fills both the start date and the transaction date.
            Long transactionDate = getLongDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_TRANSACTION_DATE);
            subscription.setStartDate(transactionDate);
            subscription.setTransactionDate(transactionDate);
            subscription.setStoreSKU(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_SKU));
            // The purchase token is kept in the store UID column, matching getContentValues.
            subscription.setPurchaseToken(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_STORE_UID));
            // Flags are stored as the strings "true" and "false"; any other decrypted value,
            // including null, reads as false.
            subscription.setSynced("true".equals(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_SYNCED)));
            subscription.setVerified("true".equals(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_VERIFIED)));
            subscription.setSubUUID(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_UUID));
            subscription.setSignature(getStringDecrypt(DatabaseHelper.COLUMN_SUBSCRIPTION_SIGNATURE));
            subscription.setResponseCode(getInteger(DatabaseHelper.COLUMN_SUBSCRIPTION_RESPONSE_CODE)); // it does not need to be decrypted.
            return subscription;
        } catch (GeneralSecurityException e) {
            // Both decrypt failures become an unchecked RuntimeException with a fixed message.
            throw new RuntimeException("Decrypt error");
        } catch (Base64DecoderException e) {
            throw new RuntimeException("Decrypt error");
        }
    }

    /**
     * Returns a new empty list and does not read the cursor.
     */
    @Override
    public List<Subscription> getObjectList() {
        List<Subscription> subscriptions = new ArrayList<Subscription>();
        return subscriptions;
    }

    /**
     * Builds the row for an insert. Each encrypted column is paired with a decrypt getter in
     * getObject, and the expiry and transaction dates go through encrypt like the strings.
     */
    public static ContentValues getContentValues(Subscription subscription) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_EXPIRY, encrypt(subscription.getExpirationDate()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_RECEIPT_INFO, encrypt(subscription.getReceiptInfo()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_RECEIPT_NUMBER, encrypt(subscription.getReceiptNumber()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_SKU, encrypt(subscription.getStoreSKU()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_STORE_UID, encrypt(subscription.getPurchaseToken()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_TRANSACTION_DATE, encrypt(subscription.getTransactionDate()));
            // Booleans become "true" or "false" before encryption, so getObject can compare the
            // decrypted text.
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_SYNCED, encrypt(subscription.isSynced() ? "true" : "false"));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_VERIFIED, encrypt(subscription.isVerified() ? "true" : "false"));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_UUID, encrypt(subscription.getSubUUID()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_SIGNATURE, encrypt(subscription.getSignature()));
            contentValues.put(DatabaseHelper.COLUMN_SUBSCRIPTION_RESPONSE_CODE, subscription.getResponseCode());
            return contentValues;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Encrypt error");
        }
    }

    /**
     * Returns the first row, or null when the table is empty; DataHelper passes that null on to
     * clear the cached subscription.
     */
    public Subscription getSingleObject() {
        if (cursor.moveToFirst()) {
            return getObject();
        }
        return null;
    }

    public void close() {
        cursor.close();
    }

}
