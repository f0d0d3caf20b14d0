/*
 * Subclasses turn the cursor's current row, or all its rows, into objects of T, using the
 * null-tolerant column readers and the decrypting readers for encrypted columns. encrypt and
 * decrypt are static so writers can produce the stored form too; a value written by encrypt reads
 * back through decrypt because both use the same transformation and key.
 */
package com.main.paywall.database.delegator;

import android.database.Cursor;
import android.util.Base64;

import com.evrerel.android.commons.util.Base64DecoderException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the paywall cursor processors: reads columns of the current row by name and encrypts /
 * decrypts the values stored as AES text (Base64 of a random IV followed by the cipher text).
 */
public abstract class CursorDelegate<T> {
    /**
     * CBC needs the random IV kept with each value; PKCS5 padding lets text of any length
     * round-trip.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES block size, so the IV is the first 16 decoded bytes.
     */
    private static final int IV_LENGTH = 16;

    protected final Cursor cursor;

    public CursorDelegate(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract T getObject();

    public abstract List<T> getObjectList();

    protected String getString(String column) {
        int index = cursor.getColumnIndex(column);
        // An unknown column gives index -1 and, like SQL NULL, yields null instead of throwing.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected Integer getInteger(String column) {
        int index = cursor.getColumnIndex(column);
        // Boxed Integer so a missing or NULL column stays null instead of reading as 0.
        return index < 0 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected String getStringDecrypt(String column) throws GeneralSecurityException, Base64DecoderException {
        return decrypt(getString(column));
    }

    protected Long getLongDecrypt(String column) throws GeneralSecurityException, Base64DecoderException {
        String value = getStringDecrypt(column);
        // A decrypted value that isn't a decimal number throws NumberFormatException, outside the
        // declared exceptions.
        return value == null ? null : Long.valueOf(value);
    }

    public static String encrypt(Long value) throws GeneralSecurityException {
        return value == null ? null : encrypt(String.valueOf(value));
    }

    public static String encrypt(String value) throws GeneralSecurityException {
        if (value == null) return null;
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call makes equal values encrypt to different text.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Layout is IV then cipher text: a 5-byte value pads to one 16-byte block, giving 32 bytes
        // and 44 Base64 characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String value) throws GeneralSecurityException, Base64DecoderException {
        if (value == null) return null;
        byte[] data;
        try {
            data = Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported as the declared decoder exception rather than an
            // unchecked one.
            throw new Base64DecoderException(e.getMessage());
        }
        // Requires at least one byte past the IV; a length that isn't the IV plus whole blocks
        // then fails in doFinal as a GeneralSecurityException.
        if (data.length <= IV_LENGTH) throw new Base64DecoderException("encrypted value too short");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV comes from the first 16 bytes, matching how encrypt wrote it.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        // The key is the first 16 bytes of a SHA-256 digest of a fixed string, so AES runs with a
        // 128-bit key that is the same on every call.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("whitelabel.paywall".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
