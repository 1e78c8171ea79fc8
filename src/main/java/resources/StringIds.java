/*
 * Gathers string ids for cloud PC start prompts and progress, downloads and saves, keymap naming
 * errors and key placement, quality and resolution switching, topic counts and TV gaming loading.
 * Each constant is only an int that points at a resource. The text comes from a Context lookup at
 * display time, so it follows the current locale. The id itself must stay inside the running app,
 * because each build assigns new values.
 */
package resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringIds {
    public static final int autoResolutionFormat = R.string.autoResolutionFormat;
    public static final int cancel_button_text = R.string.cancel_button_text;
    /**
     * The cloud_pc constants come in pairs for normal and fast mode, such as long_wait_tip and
     * fast_mode_long_wait_tip, so a caller must pick the id that matches the mode.
     */
    public static final int cloud_pc_fast_mode_long_wait_tip = R.string.cloud_pc_fast_mode_long_wait_tip;
    public static final int cloud_pc_fast_mode_start_tip = R.string.cloud_pc_fast_mode_start_tip;
    public static final int cloud_pc_long_wait_tip = R.string.cloud_pc_long_wait_tip;
    public static final int cloud_pc_progress_capped_tip = R.string.cloud_pc_progress_capped_tip;
    public static final int cloud_pc_share_start_confirm_tip = R.string.cloud_pc_share_start_confirm_tip;
    public static final int cloud_pc_share_start_progress = R.string.cloud_pc_share_start_progress;
    public static final int cloud_pc_start_confirm_tip = R.string.cloud_pc_start_confirm_tip;
    public static final int cloud_pc_start_confirm_title = R.string.cloud_pc_start_confirm_title;
    public static final int cloud_pc_start_progress = R.string.cloud_pc_start_progress;
    public static final int cloud_pc_start_tip = R.string.cloud_pc_start_tip;
    public static final int commonDownloadFailed = R.string.commonDownloadFailed;
    public static final int commonDownloadScreenshotFailed = R.string.commonDownloadScreenshotFailed;
    public static final int commonSaveSuccess = R.string.commonSaveSuccess;
    public static final int confirm_button_text = R.string.confirm_button_text;
    /**
     * The four keymap_name error ids are distinct resources for empty, existing, illegal and
     * too-long names, so each check can report its own message.
     */
    public static final int keymap_name2 = R.string.keymap_name2;
    public static final int keymap_name_empty = R.string.keymap_name_empty;
    public static final int keymap_name_exist = R.string.keymap_name_exist;
    public static final int keymap_name_illegal = R.string.keymap_name_illegal;
    public static final int keymap_name_too_long = R.string.keymap_name_too_long;
    public static final int keymapping_place_title = R.string.keymapping_place_title;
    public static final int keyplace_delete_not_select = R.string.keyplace_delete_not_select;
    public static final int keyplace_select_plan = R.string.keyplace_select_plan;
    public static final int notSupported = R.string.notSupported;
    public static final int qualitySwitchFailed = R.string.qualitySwitchFailed;
    /**
     * qualitySwitchFailed and qualitySwitchSuccess are separate ids, one for each outcome of a
     * quality switch.
     */
    public static final int qualitySwitchSuccess = R.string.qualitySwitchSuccess;
    public static final int resolutionTips = R.string.resolutionTips;
    public static final int topic_article_count_format = R.string.topic_article_count_format;
    public static final int topic_user_count_format = R.string.topic_user_count_format;
    public static final int tv_gaming_loading = R.string.tv_gaming_loading;
    public static final int tv_gaming_sw_keyboard_text = R.string.tv_gaming_sw_keyboard_text;
    public static final int tv_loading_tips_lowend_phone = R.string.tv_loading_tips_lowend_phone;
    public static final int wheel_key_default_label = R.string.wheel_key_default_label;
}
