/*
 * Holds string ids for the cloud PC fast-start and transfer notices, the gaming menu titles and
 * several failure tips. A value is resolved against the current locale each time it is looked up,
 * so fetch the text when it is shown rather than caching it.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringIds {
    public static final int cloud_pc_fast_start_desc = R.string.cloud_pc_fast_start_desc;
    public static final int cloud_pc_fast_start_title = R.string.cloud_pc_fast_start_title;
    public static final int cloud_pc_in_transfer_desc = R.string.cloud_pc_in_transfer_desc;
    public static final int cloud_pc_in_transfer_title = R.string.cloud_pc_in_transfer_title;
    public static final int freeGameTipTextDefault = R.string.freeGameTipTextDefault;
    public static final int game_info_error = R.string.game_info_error;
    /**
     * The folded and opened menu titles are two resources, so a view that switches state must swap
     * ids rather than alter one string.
     */
    public static final int gamingMenuActivityTitleFolded = R.string.gamingMenuActivityTitleFolded;
    public static final int gamingMenuActivityTitleOpened = R.string.gamingMenuActivityTitleOpened;
    public static final int gamingMenuIconTermWelfareCount = R.string.gamingMenuIconTermWelfareCount;
    public static final int loadFailed = R.string.loadFailed;
    public static final int request_failed = R.string.request_failed;
    public static final int toastAction = R.string.toastAction;
    public static final int unsupported_channel = R.string.unsupported_channel;
    public static final int unsupported_platform = R.string.unsupported_platform;
}
