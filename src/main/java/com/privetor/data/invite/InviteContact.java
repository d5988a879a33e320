/*
 * Contact subtype that holds a name, a selection flag and a Gson-mapped "tel_list" of strings, and
 * can be carried in an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR connects that constructor to Parcelable.
 */
package com.privetor.data.invite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteContact extends Contact implements Parcelable {
    private String name;

    private boolean selected;


    @SerializedName("tel_list")
    private List<String> telList;
    public InviteContact() {
    }

    public String getName() {
        return name;
    }

    public List<String> getTelList() {
        return telList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the fixed code 1 for every instance, overriding Contact's getType.
     */
    @Override
    public int getType() {
        return 1;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTelList(List<String> telList) {
        this.telList = telList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, then selected as one byte, then telList, then the key field inherited from
     * Contact; the Parcel constructor reads them back in exactly this order, so a reordered or
     * added field must change both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.telList);
        dest.writeString(this.key);
    }

    /**
     * Any byte other than 0 reads as selected, so the 1 written above round-trips.
     */
    protected InviteContact(Parcel in) {
        this.name = in.readString();
        this.selected = in.readByte() != 0;
        this.telList = in.createStringArrayList();
        this.key = in.readString();
    }

    /**
     * Static entry point that Parcelable requires; newArray only allocates an empty array of the
     * given size.
     */
    public static final Parcelable.Creator<InviteContact> CREATOR = new Parcelable.Creator<InviteContact>() {
        @Override
        public InviteContact createFromParcel(Parcel source) {
            return new InviteContact(source);
        }

        @Override
        public InviteContact[] newArray(int size) {
            return new InviteContact[size];
        }
    };
}
