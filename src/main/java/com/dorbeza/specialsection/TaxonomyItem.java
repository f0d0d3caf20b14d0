/*
 * Holds one taxonomy entry (a string id, name, weight, type, two long timestamps and a saved flag)
 * and lets it pass between Android components as a Parcelable. Identity for equals and hashCode
 * rests on the string id alone, so two items with the same id but different names or weights count
 * as one in sets and maps. The two static comparators sort lists either by weight or by the
 * followed timestamp. The parcel writer and the private parcel constructor must keep their field
 * order in step.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class TaxonomyItem implements Parcelable{
    private int _Id;
    private String id;
    private String name;
    private int weight;
    private String type;
    private long first_article_last_modified;
    private boolean isSaved;
    private long topic_date_followed;

    /**
     * Sorts heavier items first: with lhs weight 3 and rhs weight 5 the difference is 2, so it
     * returns 1 and lhs goes after rhs.
     */
    public static Comparator<TaxonomyItem> TopicWeightComparator = new Comparator<TaxonomyItem>() {

        @Override
        public int compare(TaxonomyItem lhs, TaxonomyItem rhs) {
            int weightComparison = (int)(rhs.getWeight() - lhs.getWeight());
            if (weightComparison > 0) {
                return 1;
            }
            else if (weightComparison < 0) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Although the local variable is named for weight, this compares followed timestamps, oldest
     * first: lhs 100 and rhs 300 give 200, so it returns -1 and lhs stays ahead.
     */
    public static Comparator<TaxonomyItem> TopicFollowedDateComparator = new Comparator<TaxonomyItem>() {

        @Override
        public int compare(TaxonomyItem lhs, TaxonomyItem rhs) {
            long weightComparison = rhs.getTopic_date_followed() - lhs.getTopic_date_followed();
            if (weightComparison > 0) {
                return -1;
            }
            else if (weightComparison < 0) {
                return 1;
            }
            return 0;
        }
    };

    @Override
    public boolean equals(Object o) {
            if (!(o instanceof TaxonomyItem)) {
                return false;
            }
            String otherId = ((TaxonomyItem) o).getId();
            // Two items whose ids are both null count as equal, which matches hashCode returning 0
            // for a null id.
            return otherId == null ? this.id == null : otherId.equals(this.id);
    }

    @Override
    public int hashCode() {
            return id == null ? 0 : id.hashCode();
    }

    public  TaxonomyItem(){
        super();
    }

    /**
     * topic_date_followed is not assigned here, so it keeps Java's default of 0.
     */
    public TaxonomyItem(String id, String name) {
        super();
        _Id=0;
        this.id = id;
        this.name = name;
        this.weight = 0;
        this.type = "";
        this.isSaved = false;
        this.first_article_last_modified = 0;
    }

    public int get_Id() {
        return _Id;
    }

    public void set_Id(int _Id) {
        this._Id = _Id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public long getFirst_article_last_modified() {
        return first_article_last_modified;
    }

    public void setFirst_article_last_modified(long first_article_last_modified) {
        this.first_article_last_modified = first_article_last_modified;
    }

    public long getTopic_date_followed() {
        return topic_date_followed;
    }

    public void setTopic_date_followed(long topic_date_followed) {
        this.topic_date_followed = topic_date_followed;
    }


    /******************** PARCELABLE *************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written in this exact order, and the parcel constructor reads them back in
        // the same order, so adding or moving a field means changing both. The saved flag is
        // written as one byte, 1 or 0.
        parcel.writeInt(this.get_Id());
        parcel.writeString(this.getId());
        parcel.writeString(this.getName());
        parcel.writeInt(this.getWeight());
        parcel.writeString(this.getType());
        parcel.writeLong(this.getFirst_article_last_modified());
        parcel.writeLong(this.getTopic_date_followed());
        parcel.writeByte((byte) (this.isSaved ? 1 : 0));
    }

    public static final Parcelable.Creator<TaxonomyItem> CREATOR = new Parcelable.Creator<TaxonomyItem>() {
        public TaxonomyItem createFromParcel(Parcel parcel) {
            return new TaxonomyItem(parcel);
        }

        public TaxonomyItem[] newArray(int size) {
            return new TaxonomyItem[size];
        }
    };

    private TaxonomyItem(Parcel parcel) {
        this.set_Id(parcel.readInt());
        this.setId(parcel.readString());
        this.setName(parcel.readString());
        this.setWeight(parcel.readInt());
        this.setType(parcel.readString());
        this.setFirst_article_last_modified(parcel.readLong());
        this.setTopic_date_followed(parcel.readLong());
        this.setSaved(parcel.readByte() != 0);
    }
}
