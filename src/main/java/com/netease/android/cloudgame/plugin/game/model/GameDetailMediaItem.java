/*
 * One carousel entry on the game detail page as Gson reads it: a carousel type code, an optional
 * live room, a screenshot URL, a video URL and a pixel size. isPortrait derives the orientation
 * from the stored width and height.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GameDetailMediaItem implements Serializable {
    @SerializedName(value = "carousel_type")
    private int type;

    @SerializedName(value = "live_room")
    private GetRoomResp liveRoom;

    @SerializedName(value = "screenshot")
    private String imgUrl;

    @SerializedName(value = "video_url")
    private String videoUrl;
    /**
     * Width and height stay 0 when their keys are absent, which makes isPortrait return false.
     */
    @SerializedName(value = "width")
    private int width;
    @SerializedName(value = "height")
    private int height;

    public final int getHeight() {
        return height;
    }

    public final String getImgUrl() {
        return imgUrl;
    }

    public final GetRoomResp getLiveRoom() {
        return liveRoom;
    }

    public final int getType() {
        return type;
    }

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * True only when height is strictly greater than width. For example, 720x1280 gives true,
     * 1280x720 gives false, a square 1080x1080 gives false, and 0x0 gives false.
     */
    public final boolean isPortrait() {
        return height > width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public final void setLiveRoom(GetRoomResp getRoomResp) {
        liveRoom = getRoomResp;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}
