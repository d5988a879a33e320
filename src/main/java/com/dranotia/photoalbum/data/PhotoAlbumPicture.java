/*
 * Describes one picture found on the device: id, file path, display name, date added, a checked
 * flag and a timestamp. Equality and hashing use only the path. Natural ordering puts newer
 * pictures first. It also travels between components as a Parcelable.
 */
package com.dranotia.photoalbum.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoAlbumPicture implements Parcelable, Comparable<PhotoAlbumPicture> {

  private int id;
  private String path;
  private String name;
  private long dateAdded;
  private boolean checked;
  private long timestamp;

  public PhotoAlbumPicture() {
  }

  /**
   * Orders pictures by dateAdded, newest first: with this=100 and another=200, diff is 100, so
   * this sorts after another. The long difference is clamped into int range, because a plain cast
   * could overflow and flip the sign.
   */
  @Override public int compareTo(PhotoAlbumPicture another) {
    long diff = another.getDateAdded() - this.getDateAdded();

    if (diff > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else if (diff < -Integer.MAX_VALUE) {
      return -Integer.MAX_VALUE;
    } else {
      return (int) diff;
    }
  }

  public long getDateAdded() {
    return dateAdded;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Two pictures are equal when their paths are equal; id, name and dates are ignored, so list
   * lookups such as contains match by file path.
   */
  @Override public boolean equals(Object o) {
    PhotoAlbumPicture another = (PhotoAlbumPicture) o;
    return getPath().equals(another.getPath());
  }

  public String getPath() {
    return path;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  /**
   * Hashes only the path, which keeps it in step with equals; a null path hashes to 0.
   */
  @Override public int hashCode() {
    return path != null ? path.hashCode() : 0;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override public String toString() {
    return "PhotoAlbumPicture{" +
        "id=" + id +
        ", name='" + name + '\'' +
        ", isChecked=" + checked +
        '}';
  }

  /* Parcelable part */

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes fields in a fixed order that the Parcel constructor below reads back in the same order;
   * the boolean is stored as one byte.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.path);
    dest.writeString(this.name);
    dest.writeLong(this.dateAdded);
    dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    dest.writeLong(this.timestamp);
  }

  protected PhotoAlbumPicture(Parcel in) {
    this.id = in.readInt();
    this.path = in.readString();
    this.name = in.readString();
    this.dateAdded = in.readLong();
    this.checked = in.readByte() != 0;
    this.timestamp = in.readLong();
  }

  public static final Creator<PhotoAlbumPicture> CREATOR =
      new Creator<PhotoAlbumPicture>() {
        @Override public PhotoAlbumPicture createFromParcel(Parcel source) {
          return new PhotoAlbumPicture(source);
        }

        @Override public PhotoAlbumPicture[] newArray(int size) {
          return new PhotoAlbumPicture[size];
        }
      };
}
