/*
 * Holds one activity entry as read from JSON by Gson, which matches each field to the snake_case
 * key in its @SerializedName and fills it by reflection, so no constructor or setter is needed.
 * Callers only read it through the getters. A key absent from the JSON leaves its field at the
 * Java default: null for strings, false for flags and 0 for the count.
 */
package app.activity;

import com.google.gson.annotations.SerializedName;

public final class ActivityInfo {
    @SerializedName("activity_id")
    private String activityId;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    @SerializedName("activity_url")
    private String activityUrl;
    @SerializedName("reservation_count")
    private long reservationCount;
    @SerializedName("reserved")
    private boolean reserved;
    @SerializedName("shown")
    private boolean shown;
    /**
     * Only reported as a flag; the getters for the notice icon, message and URL return their
     * values whatever this flag holds.
     */
    @SerializedName("notice_valid")
    private boolean noticeValid;
    @SerializedName("notice_icon")
    private String noticeIcon;
    @SerializedName("notice_msg")
    private String noticeMsg;
    @SerializedName("notice_url")
    private String noticeUrl;

    public final String getActivityId() {
        return activityId;
    }

    public final String getActivityUrl() {
        return activityUrl;
    }

    public final boolean isShown() {
        return shown;
    }


    public final String getImage() {
        return image;
    }
    public final String getNoticeIcon(){
        return noticeIcon;
    }
    public final String getNoticeMsg(){
        return noticeMsg;
    }
    public final String getNoticeUrl(){
        return noticeUrl;
    }
    public final boolean isNoticeValid(){
        return noticeValid;
    }
    public final boolean isReserved(){
        return reserved;
    }

    public final String getTitle(){
        return title;
    }
}
