/*
 * Gson maps one seated member from a room reply; no method changes the fields.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A member on a room microphone seat (index counts from 1). */
public class Speaker implements Serializable {
    /**
     * uid, index and userRel are boxed, so each stays null when the reply omits it, while
     * requestControl and controlFlag fall back to false and 0.
     */
    @SerializedName("uid")
    public Long uid;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("name")
    public String name;
    @SerializedName("microphone_index")
    public Integer index;
    @SerializedName("avatar_image_url")
    public String avatar;
    @SerializedName("user_rel")
    public Integer userRel;
    @SerializedName("control_requested")
    public boolean requestControl;
    @SerializedName("multi_control_flag")
    public int controlFlag;
}
