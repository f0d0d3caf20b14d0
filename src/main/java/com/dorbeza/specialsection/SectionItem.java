/*
 * Mutable holder for one section's fields, with getters, setters and Parcelable support for
 * passing it in a Parcel. A new instance is active, has no galleries and has an empty subsection
 * list; other fields take Java defaults (0, false, null). writeToParcel and the private Parcel
 * constructor must handle the fields in the same order and with the same types. Subsections are
 * not written, so a copy read from a Parcel has an empty list.
 */
package com.dorbeza.specialsection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * POJO class for SectionItem
 */
public class SectionItem implements Parcelable {
  /**
   * FrontPageItem turns this int into its string id, so it also decides FrontPageItem equality.
   */
  private int mId;
  private int mMarketId;
  private int mSequence;
  private int mParentId;
  private int mChildCount;
  private boolean mHidden;
  private boolean mPrefetch;
  private String mAdzone;
  private String mName;
  private String mPath;
  private long mLastUpdated;
  /**
   * Starts non-null, but setSubsections can replace it with any list, including null.
   */
  private ArrayList<SectionItem> subsections = new ArrayList<SectionItem>();

  private boolean has_galleries = false;

  /**
   * Defaults to true, so a FrontPageItem built from a new SectionItem starts enabled.
   */
  private boolean mActive = true;
  private String color;
  private String type;
  private String uuid;
  private int mUserOrder;

  public SectionItem(){}

  /**
   * Read order mirrors writeToParcel exactly: five ints, a long, three booleans stored as bytes,
   * six strings, then mUserOrder and mActive last.
   */
  private SectionItem(Parcel in) {
    mId = in.readInt();
    mMarketId = in.readInt();
    mSequence = in.readInt();
    mParentId = in.readInt();
    mChildCount = in.readInt();
    mLastUpdated = in.readLong();
    mHidden = in.readByte() != 0;
    mPrefetch = in.readByte() != 0;
    has_galleries = in.readByte() != 0;
    mAdzone = in.readString();
    mName = in.readString();
    mPath = in.readString();
    color = in.readString();
    uuid = in.readString();
    type = in.readString();
    mUserOrder = in.readInt();
    mActive = in.readByte() != 0;
  }
  public String getAdzone() {
    return mAdzone;
  }

  public void setAdzone(String adzone) {
    mAdzone = adzone;
  }

  public int getChildCount() {
    return mChildCount;
  }

  public void setChildCount(int childCount) {
    mChildCount = childCount;
  }

  public boolean isHidden() {
    return mHidden;
  }

  public void setHidden(boolean hidden) {
    mHidden = hidden;
  }

  public int getId() {
    return mId;
  }

  public void setId(int id) {
    mId = id;
  }

  public int getMarketId() {
    return mMarketId;
  }

  public void setMarketId(int marketId) {
    mMarketId = marketId;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public int getParentId() {
    return mParentId;
  }

  public void setParentId(int parentId) {
    mParentId = parentId;
  }

  public String getPath() {
    return mPath;
  }

  public void setPath(String path) {
    mPath = path;
  }

  public int getSequence() {
    return mSequence;
  }

  public void setSequence(int sequence) {
    mSequence = sequence;
  }

  public boolean isPrefetch() {
    return mPrefetch;
  }

  public void setPrefetch(boolean prefetch) {
    mPrefetch = prefetch;
  }

  public long getLastUpdated() {
    return mLastUpdated;
  }

  public void setLastUpdated(long lastUpdated) {
    this.mLastUpdated = lastUpdated;
  }

  /**
   * Returns the stored list itself, so callers' additions or removals change this item.
   */
  public ArrayList<SectionItem> getSubsections() {
    return subsections;
  }

  /**
   * Stores the given reference without copying, so later changes to the caller's list show up
   * here.
   */
  public void setSubsections(ArrayList<SectionItem> subsections) {
    this.subsections = subsections;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public boolean hasGalleries() {
    return has_galleries;
  }

  public void setHasGalleries(boolean galleries) {
    has_galleries = galleries;
  }

  public boolean isActive() {
    return mActive;
  }

  /**
   * FrontPageItem.setEnabled calls this for SECTION, SAVED and SPECIAL pages, so this flag can
   * change through the wrapper.
   */
  public void setActive(boolean active) {
    mActive = active;
  }

  public int getUserOrder() {
    return mUserOrder;
  }

  public void setUserOrder(int userOrder) {
    mUserOrder = userOrder;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mId);
    dest.writeInt(mMarketId);
    dest.writeInt(mSequence);
    dest.writeInt(mParentId);
    dest.writeInt(mChildCount);
    dest.writeLong(mLastUpdated);
    dest.writeByte((byte) (mHidden ? 1 : 0));
    dest.writeByte((byte) (mPrefetch ? 1 : 0));
    dest.writeByte((byte) (has_galleries ? 1 : 0));
    // Parcel.writeString accepts null and readString gives it back as null, so unset string fields
    // survive the round trip.
    dest.writeString(mAdzone);
    dest.writeString(mName);
    dest.writeString(mPath);
    dest.writeString(color);
    dest.writeString(uuid);
    dest.writeString(type);
    dest.writeInt(mUserOrder);
    dest.writeByte((byte) (mActive ? 1 : 0));
  }

  /**
   * Android requires a public static CREATOR on Parcelable classes; FrontPageItem's readParcelable
   * relies on it to rebuild the section item.
   */
  public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
    @Override
    public SectionItem createFromParcel(Parcel in) {
      return new SectionItem(in);
    }

    @Override
    public SectionItem[] newArray(int size) {
      return new SectionItem[size];
    }
  };
}
