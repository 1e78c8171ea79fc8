/*
 * Gson model of one sheet of music. getNoteItems parses the score JSON into NoteItems. getNotes
 * expands those into a full beat list padded to whole bars, and setNotes does the reverse, keeping
 * only beats with notes and rewriting score. equals and hashCode rest on musicId alone, so copies
 * of a sheet from separate responses match.
 */
package model;

import com.google.gson.annotations.SerializedName;

import app.constants.SheetMusicConfig;
import com.google.gson.reflect.TypeToken;
import com.netease.android.cloudgame.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One sheet of music as the sheet music API sends it: its maker, its beats, tempo, likes and
 * publishing state. Two sheets are equal when their ids are.
 */
public class SheetMusic {
    @SerializedName("id")
    private String musicId;
    @SerializedName("music_sheet_code")
    private String sheetId;
    @SerializedName("name")
    private String name;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("description")
    private String description;
    @SerializedName("creator_uid")
    private String creatorUid;
    @SerializedName("creator")
    private Creator creator;
    @SerializedName("cover")
    private String coverUrl;
    @SerializedName("tag_name")
    private String tagName;
    @SerializedName("level")
    private int level;
    @SerializedName("bpm")
    private int bpm;
    /**
     * Gson keeps this 4 when beat_size is absent, since the class has a no-argument constructor; a
     * value of 0 or below is raised to 1 in getNotes.
     */
    @SerializedName("beat_size")
    private int beatCount = 4;
    /** The beats as JSON: a list of BeatItem. */
    @SerializedName("score")
    private String score;
    /** Seconds the sheet plays. */
    @SerializedName("duration")
    private long duration;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("like_count")
    private long likeCount;
    @SerializedName("is_liked")
    private boolean liked;
    @SerializedName("is_collected")
    private boolean collected;
    @SerializedName("collect_count")
    private long collectCount;
    @SerializedName("played_count")
    private long playedCount;
    /** 0 draft, 1 published. */
    @SerializedName("status")
    private int status;
    /** Published to the square for everyone. */
    @SerializedName("is_team")
    private boolean team;
    @SerializedName("is_expired")
    private boolean expired;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("poster_url")
    private String posterUrl;
    @SerializedName("number")
    private String number;
    @SerializedName("music_type")
    private String musicType;
    /** The option the maker picked on publishing; null when none. */
    @SerializedName("option_id")
    private Integer selectedOptionId;
    /** Whether a performance of this sheet may be scored. */
    @SerializedName("score_enabled")
    private boolean scoreEnabled;
    /** The cover was taken down, so none is shown. */
    @SerializedName("cover_removed")
    private boolean imageRemoved;

    /**
     * The fields without setters here (collectCount, selectedOptionId, imageRemoved, scoreEnabled)
     * are filled only by deserialization.
     */
    public String getMusicId() { return musicId; }
    public void setMusicId(String musicId) { this.musicId = musicId; }
    public String getSheetId() { return sheetId; }
    public void setSheetId(String sheetId) { this.sheetId = sheetId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCreatorUid() { return creatorUid; }
    public void setCreatorUid(String creatorUid) { this.creatorUid = creatorUid; }
    public Creator getCreator() { return creator; }
    public void setCreator(Creator creator) { this.creator = creator; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getBpm() { return bpm; }
    public void setBpm(int bpm) { this.bpm = bpm; }
    public int getBeatCount() { return beatCount; }
    public void setBeatCount(int beatCount) { this.beatCount = beatCount; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getLikeCount() { return likeCount; }
    public void setLikeCount(long likeCount) { this.likeCount = likeCount; }
    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }
    public boolean isCollected() { return collected; }
    public void setCollected(boolean collected) { this.collected = collected; }
    public long getCollectCount() { return collectCount; }
    public long getPlayedCount() { return playedCount; }
    public void setPlayedCount(long playedCount) { this.playedCount = playedCount; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isTeam() { return team; }
    public void setTeam(boolean team) { this.team = team; }
    public boolean isExpired() { return expired; }
    public void setExpired(boolean expired) { this.expired = expired; }
    public String getShareTitle() { return shareTitle; }
    public void setShareTitle(String shareTitle) { this.shareTitle = shareTitle; }
    public String getPosterUrl() { return posterUrl; }
    public void setPosterUrl(String posterUrl) { this.posterUrl = posterUrl; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getMusicType() { return musicType; }
    public void setMusicType(String musicType) { this.musicType = musicType; }
    public Integer getSelectedOptionId() { return selectedOptionId; }
    public boolean getImageRemoved() { return imageRemoved; }
    public boolean isScoreEnabled() { return scoreEnabled; }

    /** The beats that hold notes, as the score JSON lists them. */
    public List<NoteItem> getNoteItems() {
        // A null or empty score yields a fresh empty list without parsing.
        if (score == null || score.isEmpty()) {
            return new ArrayList<>();
        }
        List<NoteItem> items = JsonUtil.fromJsonTypeSafe(score, new TypeToken<List<NoteItem>>() {}.getType());
        // A null parse result becomes an empty list, so callers can always iterate.
        return items != null ? items : new ArrayList<>();
    }

    /** Every beat up to the last one with notes, filled to whole bars of beatCount beats. */
    public List<BeatItem> getNotes() {
        List<NoteItem> items = getNoteItems();
        // With no items, last stays -1, and size works out to 0, so the result is empty.
        int last = -1;
        for (NoteItem item : items) {
            last = Math.max(last, item.getIndex());
        }
        int perBar = Math.max(beatCount, 1);
        // This rounds last+1 up to a multiple of perBar. With perBar 4 and last 5, (5+4)/4*4 gives
        // 8 beats, indices 0 to 7; with last 8 it gives 12.
        int size = (last + perBar) / perBar * perBar;
        List<BeatItem> beats = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            BeatItem beat = new BeatItem();
            // Each beat gets its place within its bar from its index and the bar size.
            beat.setPosType(SheetMusicConfig.beatPosTypeOf(i, perBar));
            beats.add(beat);
        }
        for (NoteItem item : items) {
            // Negative indices are skipped; no index can exceed the list, since size is above
            // last. For a repeated index, the later item wins. Each beat gets its own ArrayList,
            // which onNoteDown can change.
            if (item.getIndex() >= 0 && item.getNotes() != null) {
                beats.get(item.getIndex()).setNotes(new ArrayList<>(item.getNotes()));
            }
        }
        return beats;
    }

    public void setNotes(List<BeatItem> beats) {
        List<NoteItem> items = new ArrayList<>();
        // The list position becomes the NoteItem index, and empty beats are dropped. For example,
        // beats [], [1,3], [], [] store only index 1 with notes [1,3]. Trailing empty bars are not
        // saved; getNotes pads again from the last note.
        for (int i = 0; i < beats.size(); i++) {
            List<Integer> notes = beats.get(i).getNotes();
            if (notes != null && !notes.isEmpty()) {
                NoteItem item = new NoteItem();
                item.setIndex(i);
                item.setNotes(notes);
                items.add(item);
            }
        }
        // The whole score is replaced, and only indices and notes are kept; style and posType are
        // not stored.
        score = JsonUtil.toJson(items);
    }

    /**
     * A status other than 0 or 1 is neither draft nor published.
     */
    public boolean isDraft() { return status == 0; }

    public boolean isPublished() { return status == 1; }

    /**
     * Playing needs some score text and a sheet that has not expired.
     */
    public boolean isPlayable() { return score != null && !score.isEmpty() && !expired; }

    @Override
    public boolean equals(Object other) {
        // Only the ids are compared, so two sheets that both lack an id are also equal.
        return other instanceof SheetMusic && Objects.equals(((SheetMusic) other).musicId, musicId);
    }

    @Override
    public int hashCode() { return Objects.hashCode(musicId); }

    /**
     * The maker's uid, nickname and avatar, read from the nested "creator" object; it has no
     * setters.
     */
    public static class Creator {
        @SerializedName("uid")
        private String uid;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatarUrl;

        public String getUid() { return uid; }
        public String getNickname() { return nickname; }
        public String getAvatarUrl() { return avatarUrl; }
    }
}
