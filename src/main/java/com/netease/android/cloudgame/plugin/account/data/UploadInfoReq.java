/*
 * Request body for Gson with fixed "platform" and "product" strings, a User and a list of event
 * objects. User is a non-static inner class, so it can only be created through an UploadInfoReq
 * instance. Its user_id comes from LoginStore when the User is constructed, so it holds whoever
 * was logged in at that moment, not at serialization time.
 */
package com.netease.android.cloudgame.plugin.account.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.login.LoginStore;

public final class UploadInfoReq implements Serializable {

    @SerializedName("platform")
    private final String platform = "android";

    @SerializedName("product")
    private final String product = "your_product_id";

    @SerializedName("user")
    private User user;

    /**
     * Elements are typed as Object; callers put the event objects of their choice into this list.
     */
    @SerializedName("events")
    private List<Object> events;

    public List<Object> getEvents() {
        return events;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProduct() {
        return product;
    }

    public User getUser() {
        return user;
    }

    public void setEvents(List<Object> events) {
        this.events = events;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public final class User implements Serializable {

        @SerializedName("user_id")
        private final String userId;

        @SerializedName("spec")
        private Map<String, ?> spec;

        {
            userId = LoginStore.getInstance().getUid();
        }

        /**
         * Hands back the wildcard map cast to String-to-Object keys and values without any check
         * on what it holds.
         */
        public Map<String, Object> getSpec() {
            return (Map<String, Object>) spec;
        }

        public String getUserId() {
            return userId;
        }

        public void setSpec(Map<String, ?> spec) {
            this.spec = spec;
        }
    }
}
