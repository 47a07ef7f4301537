/*
 * A picture reference that Gson reads from the Id and Path keys, and that can also travel between
 * screens as a Parcelable or Serializable. writeToParcel and CREATOR must handle the id and then
 * the path in the same order; adding a field means updating both.
 */
package com.velsatia.musicloveteacher.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图片：id 为 0 的是本地新选的图片，path 为本地文件路径；其他是服务器上的图片，path 为其地址
 */
public class Photo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private long id;

    @SerializedName("Path")
    private String path;

    public Photo(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            // Reads in the same order writeToParcel writes: the long first, then the string.
            return new Photo(source.readLong(), source.readString());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

}
