/*
 * Mutable holder for a contact form's fields. Each setter replaces a null argument with a default,
 * but a field that was never set stays null.
 */
package com.evrerel.flagship.json;

public class ContactUs {

    private String details;
    private String firstName;
    private String lastName;
    private String email;
    private String type;
    private String subType;
    private String summary;

    /**
     * Sets nothing, so every getter returns null until its setter is called.
     */
    public ContactUs() {
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        // A null argument is stored as the empty string, as in the other free-text setters.
        this.details = details != null ? details : "";
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName != null ? firstName : "";
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName != null ? lastName : "";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email != null ? email : "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Type and subtype fall back to "0" instead of the empty string, e.g. setType(null) makes
        // getType return "0".
        this.type = type != null ? type : "0";
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType != null ? subType : "0";
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary != null ? summary : "";
    }

}
