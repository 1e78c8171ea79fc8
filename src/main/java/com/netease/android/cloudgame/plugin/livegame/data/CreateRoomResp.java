package com.netease.android.cloudgame.plugin.livegame.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import g4.c_2;

/**
 * Result of creating a room. Fields keep their defaults until set: objects are null, roomType is 0
 * and controlRoomStreamType is 1.
 */
public final class CreateRoomResp extends SimpleHttp.Response {

    /**
     * channelId and chatRoomId are boxed Longs and may be null, so unboxing either one without a
     * check throws.
     */
    @c_2("channel_id")
    private Long channelId;
    @c_2("channel_name")
    private String channelName;
    @c_2("chatroom_id")
    private Long chatRoomId;
    /**
     * Starts at 1. isControlRoomV1 only treats 2 differently, so 1 behaves like every other value.
     */
    @c_2("control_room_stream_type")
    private int controlRoomStreamType = 1;
    @c_2("cover_image")
    private String coverImageUrl;
    @c_2("game_code")
    private String gameCode;
    @c_2("game_name")
    private String gameName;
    @c_2("host_avatar_image_url")
    private String hostAvatarUrl;
    @c_2("name")
    private String name;
    /**
     * The field is named owner while its annotation reads host_user_id, and pushUserId sits at
     * room_uid. Renaming a field does not change the string.
     */
    @c_2("host_user_id")
    private String owner;
    @c_2("host_user_name")
    private String ownerNick;
    @c_2("room_uid")
    private String pushUserId;
    @c_2("room_id")
    private String roomId;
    @c_2("room_type")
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
     * True only when roomType is 0 and the stream type is not 2. For example, (0,1) is true, (0,2)
     * is false and (1,1) is false.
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
