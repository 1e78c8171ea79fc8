/*
 * Gathers string resource ids from R.string under the names the idsB screens use; each int becomes
 * text through getString or a TextView's setText(int), and every field name equals its R.string
 * name.
 */
package app.res.idsB;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringIds {
    /**
     * The broadcast_ and topic_ entries keep the snake_case of their resources, the rest are
     * camelCase, yet each still matches its R.string name exactly.
     */
    public static final int broadcast_publish_game_select = R.string.broadcast_publish_game_select;
    public static final int broadcast_publish_game_selected = R.string.broadcast_publish_game_selected;
    public static final int broadcast_topic_hot = R.string.broadcast_topic_hot;
    public static final int broadcast_topic_new = R.string.broadcast_topic_new;
    public static final int deleteSuccess = R.string.deleteSuccess;
    public static final int dialog_confirm = R.string.dialog_confirm;
    public static final int exitPublishConfirm = R.string.exitPublishConfirm;
    public static final int exitPublishContent = R.string.exitPublishContent;
    public static final int exitPublishTitle = R.string.exitPublishTitle;
    public static final int linkDialogTitle = R.string.linkDialogTitle;
    public static final int linkOptionText = R.string.linkOptionText;
    public static final int nameInputHint = R.string.nameInputHint;
    public static final int pathInputHint = R.string.pathInputHint;
    public static final int pictureOptionText = R.string.pictureOptionText;
    public static final int publishOptionTitle = R.string.publishOptionTitle;
    public static final int publishSuccess = R.string.publishSuccess;
    public static final int publishing = R.string.publishing;
    public static final int shareCloudPcTitle = R.string.shareCloudPcTitle;
    public static final int sharePcConfirm = R.string.sharePcConfirm;
    public static final int sharePcTip = R.string.sharePcTip;
    public static final int sharePcTitle = R.string.sharePcTitle;
    /**
     * If this resource has placeholders, the caller passes the arguments to getString(int,
     * Object...) together with this id; nothing is formatted here.
     */
    public static final int timeFormat = R.string.timeFormat;
    public static final int titleHint = R.string.titleHint;
    public static final int topicOptionText = R.string.topicOptionText;
    public static final int topic_article_count = R.string.topic_article_count;
    public static final int topic_user_count = R.string.topic_user_count;
    public static final int uploadImageFailed = R.string.uploadImageFailed;
    public static final int urlErrorText = R.string.urlErrorText;
    /**
     * A renamed or removed string resource makes its R.string field vanish, so the matching line
     * here stops compiling rather than failing at run time.
     */
    public static final int urlHint = R.string.urlHint;
}
