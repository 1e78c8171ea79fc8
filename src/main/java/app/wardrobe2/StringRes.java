/*
 * Exposes thirty-five string resource ids as int constants, each set from the R.string field with
 * the same name. Callers take the ids from here instead of from R, so a missing or renamed string
 * fails compilation in this class rather than at each use.
 */
package app.wardrobe2;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringRes {
    public static final int collectSuccessToast = R.string.collectSuccessToast;
    public static final int compressFailedToast = R.string.compressFailedToast;
    public static final int createByImageTab = R.string.createByImageTab;
    public static final int createByTextTab = R.string.createByTextTab;
    public static final int createTitle = R.string.createTitle;
    public static final int favoriteTitle = R.string.favoriteTitle;
    /**
     * Good and bad feedback each have a label string and a separate toast string, four constants
     * in all.
     */
    public static final int feedbackBad = R.string.feedbackBad;
    public static final int feedbackBadToast = R.string.feedbackBadToast;
    public static final int feedbackGood = R.string.feedbackGood;
    public static final int feedbackGoodToast = R.string.feedbackGoodToast;
    /**
     * The floating exit guide has two strings, a button label and a message.
     */
    public static final int floatingExitGuideButton = R.string.floatingExitGuideButton;
    public static final int floatingExitGuideMessage = R.string.floatingExitGuideMessage;
    public static final int guideFinish = R.string.guideFinish;
    public static final int guideSkipProgress = R.string.guideSkipProgress;
    public static final int homeTitle = R.string.homeTitle;
    /**
     * Each toast string is its own resource, separate from any label of the same feature.
     */
    public static final int imageAppliedToast = R.string.imageAppliedToast;
    public static final int myFavoriteTab = R.string.myFavoriteTab;
    public static final int panelCollapsedLabel = R.string.panelCollapsedLabel;
    public static final int panelExpandedLabel = R.string.panelExpandedLabel;
    /**
     * Saving an image has one string for success and one for failure.
     */
    public static final int saveImageFailed = R.string.saveImageFailed;
    public static final int saveImageSuccess = R.string.saveImageSuccess;
    /**
     * The storage permission strings come as three: a title, the content, and the text for denial.
     */
    public static final int storagePermissionContent = R.string.storagePermissionContent;
    public static final int storagePermissionDenied = R.string.storagePermissionDenied;
    public static final int storagePermissionTitle = R.string.storagePermissionTitle;
    public static final int switchLabel = R.string.switchLabel;
    /**
     * The upload status strings are a pair, one while uploading and one after failure.
     */
    public static final int uploadFailedStatus = R.string.uploadFailedStatus;
    public static final int uploadingStatus = R.string.uploadingStatus;
    /**
     * From here the names are snake_case with a wardrobe_ prefix, unlike the camelCase group
     * above; each still matches its resource name exactly.
     */
    public static final int wardrobe_bad_tip = R.string.wardrobe_bad_tip;
    public static final int wardrobe_creating_image_btn_creating = R.string.wardrobe_creating_image_btn_creating;
    public static final int wardrobe_creating_image_failed_state_1 = R.string.wardrobe_creating_image_failed_state_1;
    public static final int wardrobe_good_tip = R.string.wardrobe_good_tip;
    public static final int wardrobe_got_it = R.string.wardrobe_got_it;
    /**
     * The two tab strings match the on and off icon pairs in DrawableRes by their decorations and
     * workshop names.
     */
    public static final int wardrobe_tab_decorations = R.string.wardrobe_tab_decorations;
    public static final int wardrobe_tab_workshop = R.string.wardrobe_tab_workshop;
    public static final int wardrobe_wish_sent = R.string.wardrobe_wish_sent;
}
