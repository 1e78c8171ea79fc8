/*
 * Holds a server reply that describes a room, filled by Gson from the JSON keys named in each
 * @SerializedName and read and written through plain getters and setters. It adds channel, chat
 * room, game, host and room values to whatever SimpleHttp.Response carries. isControlRoomV1 is the
 * only member that derives a value, combining roomType and controlRoomStreamType into one flag.
 */
package com.netease.android.cloudgame.plugin.livegame.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class CreateRoomResp extends SimpleHttp.Response {

    /**
     * Boxed Long fields such as this stay null when the key is absent, unlike the int fields,
     * which keep their initial values.
     */
    @SerializedName("channel_id")
    private Long channelId;
    @SerializedName("channel_name")
    private String channelName;
    @SerializedName("chatroom_id")
    private Long chatRoomId;
    /**
     * Starts at 1, so when Gson builds the object through its no-argument constructor and the key
     * is missing, isControlRoomV1 sees 1 rather than 0.
     */
    @SerializedName("control_room_stream_type")
    private int controlRoomStreamType = 1;
    @SerializedName("cover_image")
    private String coverImageUrl;
    @SerializedName("game_code")
    private String gameCode;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("host_avatar_image_url")
    private String hostAvatarUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("host_user_id")
    private String owner;
    @SerializedName("host_user_name")
    private String ownerNick;
    /**
     * Filled from the room_uid key, not from any host or user key.
     */
    @SerializedName("room_uid")
    private String pushUserId;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("room_type")
    private int roomType;

    public Long getChannelId() {
        return this.channelId;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public Long getChatRoomId() {
        return this.chatRoomId;
    }

    public int getControlRoomStreamType() {
        return this.controlRoomStreamType;
    }

    public String getCoverImageUrl() {
        return this.coverImageUrl;
    }

    public String getGameCode() {
        return this.gameCode;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getHostAvatarUrl() {
        return this.hostAvatarUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getOwnerNick() {
        return this.ownerNick;
    }

    public String getPushUserId() {
        return this.pushUserId;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public int getRoomType() {
        return this.roomType;
    }

    /**
     * True only when roomType is 0 and the stream type is anything but 2. roomType 0 with the
     * default stream type 1 gives true, roomType 0 with 2 gives false, and any non-zero roomType
     * gives false whatever the stream type.
     */
    public boolean isControlRoomV1() {
        return this.roomType == 0 && this.controlRoomStreamType != 2;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChatRoomId(Long chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setControlRoomStreamType(int controlRoomStreamType) {
        this.controlRoomStreamType = controlRoomStreamType;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setHostAvatarUrl(String hostAvatarUrl) {
        this.hostAvatarUrl = hostAvatarUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerNick(String ownerNick) {
        this.ownerNick = ownerNick;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }
}
