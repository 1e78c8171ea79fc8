package app.activity;

import g4.c_2;

/**
 * Read-only model: there are no setters, so field values come only through the annotated fields.
 */
public final class ActivityInfo {
    @c_2("activity_id")
    private String activityId;
    @c_2("title")
    private String title;
    @c_2("image")
    private String image;
    @c_2("activity_url")
    private String activityUrl;
    @c_2("reservation_count")
    private long reservationCount;
    @c_2("reserved")
    private boolean reserved;
    @c_2("shown")
    private boolean shown;
    /**
     * Booleans default to false, so an absent notice_valid leaves isNoticeValid false.
     */
    @c_2("notice_valid")
    private boolean noticeValid;
    @c_2("notice_icon")
    private String noticeIcon;
    @c_2("notice_msg")
    private String noticeMsg;
    @c_2("notice_url")
    private String noticeUrl;

    public final String getActivityId() {
        return activityId;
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
