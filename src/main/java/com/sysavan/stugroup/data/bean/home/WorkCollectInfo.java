/*
 * Work-collection record of seven strings that can cross process boundaries as an Android
 * Parcelable. writeToParcel writes the fields in one fixed order. Both the Parcel constructor and
 * readFromParcel read them back in that same order, so all three must change together. CREATOR
 * lets the framework rebuild single instances and arrays.
 */
package com.sysavan.stugroup.data.bean.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作业收藏
 */

public class WorkCollectInfo implements Parcelable {

    public String cover;
    public String score;
    public String createdAt;
    public String name;
    public String shareId;
    public String id;
    public String audio;


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads below, or values land in the wrong fields.
        dest.writeString(this.cover);
        dest.writeString(this.score);
        dest.writeString(this.createdAt);
        dest.writeString(this.name);
        dest.writeString(this.shareId);
        dest.writeString(this.id);
        dest.writeString(this.audio);
    }

    /**
     * Refills an existing instance in place, in the same order as the constructor.
     */
    public void readFromParcel(Parcel source) {
        this.cover = source.readString();
        this.score = source.readString();
        this.createdAt = source.readString();
        this.name = source.readString();
        this.shareId = source.readString();
        this.id = source.readString();
        this.audio = source.readString();
    }

    public WorkCollectInfo() {
    }

    protected WorkCollectInfo(Parcel in) {
        this.cover = in.readString();
        this.score = in.readString();
        this.createdAt = in.readString();
        this.name = in.readString();
        this.shareId = in.readString();
        this.id = in.readString();
        this.audio = in.readString();
    }

    /**
     * The framework finds this creator by the exact name CREATOR.
     */
    public static final Parcelable.Creator<WorkCollectInfo> CREATOR = new Parcelable.Creator<WorkCollectInfo>() {
        @Override
        public WorkCollectInfo createFromParcel(Parcel source) {
            return new WorkCollectInfo(source);
        }

        @Override
        public WorkCollectInfo[] newArray(int size) {
            // Returns an array whose entries are all null.
            return new WorkCollectInfo[size];
        }
    };
}
