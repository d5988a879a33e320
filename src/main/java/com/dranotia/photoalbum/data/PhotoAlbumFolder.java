/*
 * Holds one album folder for the picture picker: a bucket id, a display name, the pictures it
 * contains and a flag saying whether it is the folder being shown. PhotoAlbumScanner builds these
 * by setting fields and calling addPicture. They travel between Android components as a Parcelable
 * that writes the picture list with writeList.
 */
package com.dranotia.photoalbum.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumFolder implements Parcelable {

  private int bucketId;
  private String name;
  /**
   * Starts as an empty list, so addPicture works on a fresh folder without setPictures being
   * called first.
   */
  private ArrayList<PhotoAlbumPicture> pictures = new ArrayList<>();
  private boolean selected;

  public PhotoAlbumFolder() {
  }

  public void addPicture(PhotoAlbumPicture photo) {
    pictures.add(photo);
  }

  public int getBucketId() {
    return bucketId;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the live list, not a copy, so callers such as the scanner's sort change the folder's
   * contents in place.
   */
  public ArrayList<PhotoAlbumPicture> getPictures() {
    return pictures;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setBucketId(int bucketId) {
    this.bucketId = bucketId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPictures(ArrayList<PhotoAlbumPicture> pictures) {
    this.pictures = pictures;
  }

  /* Parcelable part */

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Field order here must match the Parcel constructor exactly, since Parcel data is read back by
   * position.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.bucketId);
    dest.writeString(this.name);
    dest.writeList(this.pictures);
    dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
  }

  protected PhotoAlbumFolder(Parcel in) {
    this.bucketId = in.readInt();
    this.name = in.readString();
    // readList fills an existing list, so it is created first; the picture class loader lets the
    // Parcel rebuild PhotoAlbumPicture items.
    this.pictures = new ArrayList<>();
    in.readList(this.pictures, PhotoAlbumPicture.class.getClassLoader());
    this.selected = in.readByte() != 0;
  }

  public static final Creator<PhotoAlbumFolder> CREATOR =
      new Creator<PhotoAlbumFolder>() {
        @Override public PhotoAlbumFolder createFromParcel(Parcel source) {
          return new PhotoAlbumFolder(source);
        }

        @Override public PhotoAlbumFolder[] newArray(int size) {
          return new PhotoAlbumFolder[size];
        }
      };
}
