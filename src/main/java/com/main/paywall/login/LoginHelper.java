/*
 * Carries one login or signup request; the constructors chain, so both email forms end up with
 * provider EMAIL.
 */
package com.main.paywall.login;

/**
 * One login or registration request: the provider chosen and, for email, the form values.
 */
public class LoginHelper {

    public enum Provider {
        EMAIL,
        GOOGLE,
        FB,
        TWITTER,
        AUTH0
    }

    /**
     * Set once by a constructor; the form fields stay public and mutable, and are null for social
     * providers.
     */
    public final Provider provider;
    public String emailId;
    public String password;
    public String firstName;
    public String lastName;
    public String zipCode;

    public LoginHelper(Provider provider) {
        this.provider = provider;
    }

    public LoginHelper(String emailId, String password) {
        this(Provider.EMAIL);
        this.emailId = emailId;
        this.password = password;
    }

    public LoginHelper(String emailId, String password, String firstName, String lastName, String zipCode) {
        this(emailId, password);
        this.firstName = firstName;
        this.lastName = lastName;
        this.zipCode = zipCode;
    }
}
