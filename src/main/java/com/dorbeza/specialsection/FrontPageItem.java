/*
 * Wraps either a section or a taxonomy entry as one page of a front-page list, tagged by PageType,
 * with an enabled flag. The public constructors substitute a blank SectionItem or TaxonomyItem
 * when given null, so the item matching the type is non-null and the other is null. Name, id and
 * ad zone are chosen by switching on the type: SECTION, SAVED and SPECIAL read the section item,
 * while TAXONOMY reads the taxonomy item. Equality and hashing use only the id string, and the
 * object crosses components as a Parcelable.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

public class FrontPageItem implements Parcelable {
    public static final String SAVED_SECTION_NAME = "Saved";
    public static final String SPECIAL_SECTION_NAME = "TGreen";

    public enum PageType { SECTION, TAXONOMY, SAVED, SPECIAL }

    private PageType pageType;
    private SectionItem sectionItem;
    private TaxonomyItem taxonomyItem;
    private boolean enabled;

    public FrontPageItem(TaxonomyItem item) {
        this.pageType = PageType.TAXONOMY;
        this.taxonomyItem = (item != null ? item : new TaxonomyItem());
        this.sectionItem = null;
        // Taxonomy items are always enabled
        this.enabled = true;
    }

    public FrontPageItem(SectionItem item) {
        this.pageType = PageType.SECTION;
        this.sectionItem = (item != null ? item : new SectionItem());
        this.taxonomyItem = null;
        // The flag starts as a copy of the section's active state, which is true for a new
        // SectionItem; setEnabled later keeps both in step.
        enabled = sectionItem.isActive();
    }

    /**
     * type should be SECTION, SAVED or SPECIAL: with TAXONOMY, taxonomyItem stays null and getName
     * or getId would throw NullPointerException.
     */
    public FrontPageItem(PageType type, SectionItem item) {
        this.pageType = type;
        this.sectionItem = (item != null ? item : new SectionItem());
        this.taxonomyItem = null;
        enabled = sectionItem.isActive();
    }

    public PageType getPageType() {
        return pageType;
    }

    public SectionItem getSectionItem() {
        return sectionItem;
    }

    public TaxonomyItem getTaxonomyItem() {
        return taxonomyItem;
    }

    /**
     * SAVED and SPECIAL return fixed labels regardless of the wrapped section's name; the trailing
     * return is needed because a switch statement with no default does not satisfy the compiler's
     * return check.
     */
    public String getName() {
        switch (pageType) {
            case SECTION: return sectionItem.getName();
            case TAXONOMY: return taxonomyItem.getName();
            case SAVED: return SAVED_SECTION_NAME;
            case SPECIAL: return SPECIAL_SECTION_NAME;
        }
        return "";
    }

    /**
     * Section ids are ints turned into text, e.g. 1000003 becomes "1000003", so a section and a
     * taxonomy item whose id has the same text count as equal.
     */
    public String getId() {
        switch (pageType) {
            case SECTION: case SAVED: case SPECIAL:
                return String.valueOf(sectionItem.getId());
            case TAXONOMY: return taxonomyItem.getId();
        }
        return "";
    }

    /**
     * Only SECTION pages yield an ad zone; SAVED and SPECIAL pages return null even though they
     * hold a section item.
     */
    public String getAdZone() {
        switch (pageType) {
            case SECTION: return sectionItem.getAdzone();
            case TAXONOMY: return null;
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // If this is a Section or SavedSection, ensure the SectionItem gets updated too!
        if (pageType == PageType.SECTION || pageType == PageType.SAVED || pageType == PageType.SPECIAL) {
            this.sectionItem.setActive(enabled);
        }
    }

    @Override
    public int hashCode() {
        // Derived from the same id string that equals compares, so equal items always share a
        // hash; the +31 offset does not change which ids collide.
        return getId().hashCode() + 31;
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof FrontPageItem) {
            FrontPageItem frontPageItem = (FrontPageItem) that;
            return this.getId().equals(frontPageItem.getId());
        }
        return false;
    }

    // Parcelable interface
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored by ordinal, so reordering or inserting PageType constants changes
        // which type a stored number decodes to.
        dest.writeInt(pageType.ordinal());
        dest.writeParcelable(sectionItem, flags);
        dest.writeParcelable(taxonomyItem, flags);
        // Written as 1 or 0 because the reading constructor treats any nonzero int as true.
        dest.writeInt(enabled ? 1 : 0);
    }

    private FrontPageItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes: type ordinal, section, taxonomy, then enabled flag.
        this.pageType = PageType.values()[in.readInt()];
        this.sectionItem = in.readParcelable(SectionItem.class.getClassLoader());
        this.taxonomyItem = in.readParcelable(TaxonomyItem.class.getClassLoader());
        this.enabled = in.readInt() != 0;
    }

    public static final Creator<FrontPageItem> CREATOR = new Creator<FrontPageItem>() {
        @Override
        public FrontPageItem createFromParcel(Parcel in) {
            return new FrontPageItem(in);
        }

        @Override
        public FrontPageItem[] newArray(int size) {
            return new FrontPageItem[size];
        }
    };
}
