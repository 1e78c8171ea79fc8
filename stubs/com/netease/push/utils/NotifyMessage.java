// Stand-in for the maker's push SDK: one notification message delivered by the push service.
package com.netease.push.utils;

public class NotifyMessage {
    private final String serviceType;
    private final String title;
    private final String content;
    private final String passJsonString;
    private int icon;

    public NotifyMessage(String serviceType, String title, String content, String passJsonString) {
        this.serviceType = serviceType;
        this.title = title;
        this.content = content;
        this.passJsonString = passJsonString;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPassJsonString() {
        return passJsonString;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "NotifyMessage{serviceType=" + serviceType + ", title=" + title + ", content=" + content + "}";
    }
}
