/*
 * Carries a media item's id, uri, path, rotation, date, size, type, duration and audio flag
 * between components as a Parcelable. Writing and reading follow one fixed field order. Equality
 * and hashing depend on the uri alone.
 */
package com.velvoro.module.edit.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 添加媒体资源的属性跟传递的数据
 */

public class MediaBean implements Parcelable {

    //媒体资源id
    public int mediaId;
    //媒体资源的路径
    public Uri uri;
    //资源对应的路径
    public String path;
    //媒体资源的旋转度
    public int degree = 0;
    //媒体资源的创建日期
    public long date;
    //媒体的宽
    public int width = 0;
    //媒体资源的高
    public int height = 0;
    //媒体资源的类型
    public int type = 0;
    //媒体资源的时长
    public long duration;
    // 是否有音频
    public boolean hasAudio;

    public MediaBean() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with path after type rather
     * than after uri. Any change must be made in both methods, or every later field is read from
     * the wrong place.
     */
    public MediaBean(Parcel parcel) {
        mediaId = parcel.readInt();
        String uriStr = parcel.readString();
        // A null uri is written as a null string and comes back as null.
        uri = (uriStr != null)? Uri.parse(uriStr): null;
        degree = parcel.readInt();
        date = parcel.readLong();
        width = parcel.readInt();
        height = parcel.readInt();
        type = parcel.readInt();
        path = parcel.readString();
        duration = parcel.readLong();
        // hasAudio travels as an int, where 1 means true and any other value false.
        hasAudio = (parcel.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mediaId);
        parcel.writeString((uri != null)? uri.toString(): null);
        parcel.writeInt(degree);
        parcel.writeLong(date);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(type);
        parcel.writeString(path);
        parcel.writeLong(duration);
        parcel.writeInt(hasAudio? 1: 0);
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild single beans and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel parcel) {
            return new MediaBean(parcel);
        }

        @Override
        public MediaBean[] newArray(int i) {
            return new MediaBean[i];
        }
    };

    @Override
    public String toString() {
        return "MediaBean{" +
                "date=" + date +
                ", id=" + mediaId +
                ", uri=" + uri +
                ", degree=" + degree +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                ", path=" + path +
                ", duration='" + duration +
                ", hasAudio='" + hasAudio + "'" +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof MediaBean)) return false;
        MediaBean other = (MediaBean) obj;
        // Two beans with the same uri are equal even when their path, id or size differ, and two
        // beans whose uris are both null are also equal.
        return uri == null ? other.uri == null : uri.equals(other.uri);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the uri alone.
        return uri == null ? 0 : uri.hashCode();
    }

}
