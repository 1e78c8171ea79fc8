/*
 * Describes one image through the local and remote locations of the full picture, its thumbnail, a
 * downloaded copy and an unscaled original, with its size, message id and content uri. Gson maps
 * the JSON keys. writeToParcel and CREATOR carry every field except the two transient views, in
 * one fixed order. getOriginPath and getLocalPath each fall back to path when their preferred
 * field is null.
 */
package com.netease.android.cloudgame.plugin.export.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.annotations.SerializedName;

/**
 * One image: its local file and remote url, with those of its thumbnail and its size. Passed
 * between screens as a parcel.
 */
public class ImageInfo implements Parcelable {

    @SerializedName("id")
    public long id;
    /** Local file of the full image. */
    @SerializedName("path")
    public String path;
    @SerializedName("url")
    public String url;
    @SerializedName("thumb_path")
    public String thumbPath;
    @SerializedName("thumb_url")
    public String thumbUrl;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    /** Where a downloaded copy is kept. */
    @SerializedName("local_path")
    public String localPath;
    @SerializedName("thumb_local_path")
    public String thumbLocalPath;
    /** The unscaled original, when it differs from {@link #path}/{@link #url}. */
    @SerializedName("original_path")
    public String originalPath;
    @SerializedName("original_url")
    public String originalUrl;
    @SerializedName("msg_id")
    public String msgId;
    /**
     * Has no SerializedName, so Gson maps it by its field name. In a parcel it travels as a
     * Parcelable and may be null.
     */
    public Uri uri;
    /** The list cell showing this image, for the viewer's opening transition; neither parcelled nor serialised. */
    public transient View transitionView;

    public void setTransitionView(View view) {
        transitionView = view;
    }

    /**
     * CREATOR starts from this empty instance and fills each field from the parcel.
     */
    public ImageInfo() {
    }

    /**
     * Only these six fields are set; id, the local and original locations, msgId and uri keep
     * their defaults.
     */
    public ImageInfo(String path, String url, String thumbPath, String thumbUrl, int width, int height) {
        this.path = path;
        this.url = url;
        this.thumbPath = thumbPath;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
    }

    /**
     * Example: with originalPath null and path "/a.jpg", this returns "/a.jpg".
     */
    public String getOriginPath() {
        return originalPath != null ? originalPath : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The image's file on this device: its downloaded copy, else its own file (a picked image). */
    public String getLocalPath() {
        return localPath != null ? localPath : path;
    }

    public void setLocalPath(String path) {
        this.localPath = path;
    }

    public void setOriginalPath(String path) {
        this.originalPath = path;
    }

    public void setThumbPath(String path) {
        this.thumbPath = path;
    }

    /**
     * Writes the same thumbPath field as setThumbPath.
     */
    public void setThumbnailPath(String path) {
        this.thumbPath = path;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Writes the same url field as setUrl.
     */
    public void setResolvedUrl(String url) {
        this.url = url;
    }

    public void setThumbnailUrl(String url) {
        this.thumbUrl = url;
    }

    /**
     * Writes the same thumbUrl field as setThumbnailUrl.
     */
    public void setResolvedThumbnailUrl(String url) {
        this.thumbUrl = url;
    }

    /** The on-screen view that shows this image in a chat, when it has one; not parcelled. */
    public transient android.view.View extraView;

    public void setExtraView(android.view.View view) {
        this.extraView = view;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel is read back by position, so this order must match createFromParcel step for
        // step. A new field has to be added at the same place in both, or every later field is
        // read wrong.
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(thumbPath);
        dest.writeString(thumbUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(localPath);
        dest.writeString(thumbLocalPath);
        dest.writeString(originalPath);
        dest.writeString(originalUrl);
        dest.writeString(msgId);
        // Written last; it is read back last with Uri's class loader.
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            ImageInfo info = new ImageInfo();
            info.id = in.readLong();
            info.path = in.readString();
            info.url = in.readString();
            info.thumbPath = in.readString();
            info.thumbUrl = in.readString();
            info.width = in.readInt();
            info.height = in.readInt();
            info.localPath = in.readString();
            info.thumbLocalPath = in.readString();
            info.originalPath = in.readString();
            info.originalUrl = in.readString();
            info.msgId = in.readString();
            // Mirrors the writeParcelable at the end of writeToParcel; the views are left null.
            info.uri = in.readParcelable(Uri.class.getClassLoader());
            return info;
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out id, size, local, original and message fields.
        return "ImageInfo{path=" + path + ", url=" + url + ", thumbPath=" + thumbPath + ", thumbUrl=" + thumbUrl + "}";
    }
}
