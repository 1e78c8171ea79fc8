package app.videorecord.ext;

import java.io.Serializable;

/**
 * One recorded clip as the record service hands it on (uploadRecord: time, url, size, name,
 * duration, cloud path, type). The handlers keep the unfinished ones as JSON under the account,
 * tagged with the business key (originKey) they belong to.
 */
public final class TaskInfo implements Serializable {
    private long time;
    private String url;
    private long size;
    private String name;
    private String videoDuration;
    private String cloudPath;
    private String type;
    private String originKey = "";

    public TaskInfo(long time, String url, long size, String name, String videoDuration, String cloudPath, String type) {
        this.time = time;
        this.url = url;
        this.size = size;
        this.name = name;
        this.videoDuration = videoDuration;
        this.cloudPath = cloudPath;
        this.type = type;
    }

    public long getTime() { return time; }

    public String getUrl() { return url; }

    public long getSize() { return size; }

    public String getName() { return name; }

    public String getVideoDuration() { return videoDuration; }

    public String getCloudPath() { return cloudPath; }

    public String getType() { return type; }

    public String getOriginKey() { return originKey; }

    public void setOriginKey(String originKey) { this.originKey = originKey; }
}
