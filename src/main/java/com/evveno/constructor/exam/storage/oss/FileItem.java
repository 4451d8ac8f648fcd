/*
 * Parcelable pair of a display name and a storage key, so an item can be written to and rebuilt
 * from an Android Parcel.
 */
package com.evveno.constructor.exam.storage.oss;

import android.os.Parcel;
import android.os.Parcelable;

public class FileItem implements Parcelable {

    private String name;
    private String key;

    /**
     * Android uses this Parcelable hook to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    public FileItem() {

    }

    /**
     * Reads name and then key, the same order writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    protected FileItem(Parcel in) {
        name = in.readString();
        key = in.readString();
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(key);
    }
}
