/*
 * Holds one item of the special section. Gson fills the private fields by name through the no-arg
 * constructor, which is why the field names match JSON keys such as image_url. The Parcelable code
 * passes items between components, clone gives a shallow copy, and six comparators provide
 * ascending and descending orders by rank, price and name.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * One restaurant of the special section, as parsed by Gson from the section's JSON asset.
 */
public class SpecialSectionItem implements Parcelable, Cloneable {
    private int rank;
    private String name;
    private String address;
    private double lat;
    private double lon;
    private int price;
    private String phone_number;
    private String website;
    private String hours;
    private String notes;
    private String description;
    private String image_url;
    private String image_credit;

    /**
     * Used by Gson. Keys absent from the JSON leave fields at 0 or null.
     */
    public SpecialSectionItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one method must be added
     * at the same position in the other, or every later field is read misaligned.
     */
    private SpecialSectionItem(Parcel in) {
        rank = in.readInt();
        name = in.readString();
        address = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        price = in.readInt();
        phone_number = in.readString();
        website = in.readString();
        hours = in.readString();
        notes = in.readString();
        description = in.readString();
        image_url = in.readString();
        image_credit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(price);
        dest.writeString(phone_number);
        dest.writeString(website);
        dest.writeString(hours);
        dest.writeString(notes);
        dest.writeString(description);
        dest.writeString(image_url);
        dest.writeString(image_credit);
    }

    @Override
    public int describeContents() {
        // No file descriptors are contained, so no flags are set.
        return 0;
    }

    /**
     * The Parcelable contract requires this static CREATOR for unmarshalling items and typed
     * arrays.
     */
    public static final Creator<SpecialSectionItem> CREATOR = new Creator<SpecialSectionItem>() {
        @Override
        public SpecialSectionItem createFromParcel(Parcel in) {
            return new SpecialSectionItem(in);
        }

        @Override
        public SpecialSectionItem[] newArray(int size) {
            return new SpecialSectionItem[size];
        }
    };

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getPrice() {
        return price;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getWebsite() {
        return website;
    }

    public String getHours() {
        return hours;
    }

    public String getNotes() {
        return notes;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_credit() {
        return image_credit;
    }

    @Override
    public SpecialSectionItem clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, and it does not throw here because the class
        // implements Cloneable.
        return (SpecialSectionItem) super.clone();
    }

    public static class RankComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem lhs, SpecialSectionItem rhs) {
            // Integer.compare avoids the overflow that subtracting ranks could cause.
            return Integer.compare(lhs.rank, rhs.rank);
        }
    }

    public static class RankInverseComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem lhs, SpecialSectionItem rhs) {
            // Same as RankComparator with the arguments swapped, giving descending rank.
            return Integer.compare(rhs.rank, lhs.rank);
        }
    }

    public static class PriceComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem lhs, SpecialSectionItem rhs) {
            return Integer.compare(lhs.price, rhs.price);
        }
    }

    public static class PriceInverseComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem lhs, SpecialSectionItem rhs) {
            return Integer.compare(rhs.price, lhs.price);
        }
    }

    public static class NameLexicographicComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem lhs, SpecialSectionItem rhs) {
            // String.valueOf turns a null name into the text "null" instead of throwing. Case is
            // ignored, so "apple" sorts before "Banana".
            return String.valueOf(lhs.name).compareToIgnoreCase(String.valueOf(rhs.name));
        }
    }

    public static class NameInverseLexicographicComparator implements Comparator<SpecialSectionItem> {
        @Override
        public int compare(SpecialSectionItem lhs, SpecialSectionItem rhs) {
            // The reverse of NameLexicographicComparator.
            return String.valueOf(rhs.name).compareToIgnoreCase(String.valueOf(lhs.name));
        }
    }
}
