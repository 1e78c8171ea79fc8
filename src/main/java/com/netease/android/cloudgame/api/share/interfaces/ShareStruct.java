package com.netease.android.cloudgame.api.share.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;

import share.ShareListener;
import share.ShareResult;

/**
 * A share handler for one request: it offers the request's channels and shares to one of them.
 * Also holds the request, the offered channel and the results that the share code reports.
 */
public abstract class ShareStruct {

    public abstract List<ShareChannel> getChannels();

    public abstract void onActivityResult(String channel, int requestCode, int resultCode, Intent data);

    public abstract void onWeChatResult(BaseResp resp);

    public abstract void prepare(ShareRequest shareRequest);

    public abstract void clearCallback(ShareListener listener);

    public abstract boolean share(Activity activity, String channel, ShareListener callback);

    public static ShareResult successResult(String channel) {
        return new ShareResult("OK", channel, "");
    }

    public static ShareResult failResult() {
        return new ShareResult("error", "", "");
    }

    public static ShareResult cancelResult() {
        return new ShareResult("cancel", "", "");
    }

    /** Receives the compressed thumbnail, or null when there is none. */
    public interface ThumbCallback {
        void onThumb(byte[] thumb);
    }

    /** One channel offered in the share sheet: its key, label and icon. */
    public static class ShareChannel {
        public final String channel;
        public final String title;
        public final int iconRes;

        public ShareChannel(String channel, String title, int iconRes) {
            this.channel = channel;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /** What to share: a web page ("html", the default), an image ("image") or a video ("video"). */
    public static class ShareRequest implements Cloneable {
        public String[] channel;
        public String type = "html";
        public String title;
        public String description;
        public String url;
        public String icon;
        public String poster;
        public String video;
        public String copyToast;
        public boolean autoSave;
        public String directChannel;
        public String groupShareParam;
        public String friendShareParam;
        public int uiStyle;

        public boolean isHtml() {
            return "html".equals(type);
        }

        public boolean isImage() {
            return "image".equals(type);
        }

        public boolean isVideo() {
            return "video".equals(type);
        }

        /** The poster when there is one, else the icon. */
        public String getPosterUrl() {
            return poster == null || poster.isEmpty() ? icon : poster;
        }

        public ShareRequest setImage() {
            type = "image";
            return this;
        }

        public ShareRequest copy() {
            try {
                return (ShareRequest) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
