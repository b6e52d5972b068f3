/*
 * Holds one picked picture as it passes between screens as a Parcelable: the path of its imported
 * copy, its size and a selection flag. writeToParcel and the Parcel constructor handle the same
 * three fields in the same order, and both must keep that order together.
 */
package com.torbeto.mobile.ezuc.chat.picker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked picture on its way to being sent: the copy imported from the gallery, its size and
 * whether it is still selected (1) or not (0).
 */
public class Picture implements Parcelable {
    private final String mLocalPath;
    private final long mSize;
    /**
     * Pictures start selected. The flag is an int, 1 or 0, rather than a boolean.
     */
    private int mSelected = 1;

    public Picture(String localPath, long size) {
        mLocalPath = localPath;
        mSize = size;
    }

    /**
     * Reads in the order writeToParcel writes: path, size, flag. Changing one order without the
     * other mixes up the fields.
     */
    protected Picture(Parcel in) {
        mLocalPath = in.readString();
        mSize = in.readLong();
        mSelected = in.readInt();
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    public String getLocalPath() {
        return mLocalPath;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Returns the int flag, so callers compare it with 1 or 0 rather than test a boolean.
     */
    public int isSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLocalPath);
        dest.writeLong(mSize);
        dest.writeInt(mSelected);
    }
}
