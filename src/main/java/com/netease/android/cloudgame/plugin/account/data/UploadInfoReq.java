package com.netease.android.cloudgame.plugin.account.data;

import g4.c_2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.login.LoginStore;

public final class UploadInfoReq implements Serializable {

    /**
     * Final with an initializer and no setter, so platform and product never change after
     * construction.
     */
    @c_2("platform")
    private final String platform = "android";

    @c_2("product")
    private final String product = "your_product_id";

    @c_2("user")
    private User user;

    @c_2("events")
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

    /**
     * Non-static, so each User needs an UploadInfoReq instance. userId is read from LoginStore
     * once, when the User is built.
     */
    public final class User implements Serializable {

        @c_2("user_id")
        private final String userId;

        @c_2("spec")
        private Map<String, ?> spec;

        {
            userId = LoginStore.getInstance().getUid();
        }

        public Map<String, Object> getSpec() {
            // Unchecked cast of the stored map; no copy is made.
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
