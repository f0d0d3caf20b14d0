/*
 * Holds the outcome of a login: a token, a user id, an expiry and optional first and last names.
 * It can cross Android component boundaries as a Parcelable. A constructor sets the values, and
 * getters only read them back. CREATOR rebuilds an instance through the Parcel constructor, which
 * must read the fields in the same order that writeToParcel writes them.
 */
package com.main.paywall.login;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResultData implements Parcelable {

    private String token;
    private String userId;
    private long expires;
    private String firstName;
    private String lastName;

    public LoginResultData(String token, String userId, long expires) {
        // The short form leaves both name fields null, and toString then prints them as "null".
        this(token, userId, expires, null, null);
    }

    public LoginResultData(String token, String userId, long expires, String firstName, String lastName) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public long getExpires() {
        return expires;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public String toString() {
        // The output includes the token value itself, along with every other field.
        return "LoginData: " +
                "Token = " + token + "   " +
                "userId = " + userId + "   " +
                "expires = " + expires + "   " +
                "firstName = " + firstName + "   " +
                "lastName = " + lastName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order token, userId, expires, firstName, lastName must match the reads in the Parcel
        // constructor. A new field has to go at the same position in both, or every later value is
        // read into the wrong field.
        out.writeString(token);
        out.writeString(userId);
        out.writeLong(expires);
        out.writeString(firstName);
        out.writeString(lastName);
    }

    public LoginResultData(Parcel in) {
        token = in.readString();
        userId = in.readString();
        expires = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
    }

    public static final Parcelable.Creator<LoginResultData> CREATOR = new Parcelable.Creator<LoginResultData>() {
        public LoginResultData createFromParcel(Parcel in) {
            return new LoginResultData(in);
        }

        public LoginResultData[] newArray(int size) {
            return new LoginResultData[size];
        }
    };
}
