/*
 * Holds the string resource ids for the cancel-start, delete and shutdown prompts and their result
 * tips. Each constant is an id to resolve through a Context, not the text itself. Ids are assigned
 * when resources are built, so they must not be saved to storage or sent elsewhere.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class CloudPcStrings {
    public static final int abandon_queue_title = R.string.abandon_queue_title;
    public static final int cancel_starting_confirm = R.string.cancel_starting_confirm;
    public static final int cancel_starting_dismiss = R.string.cancel_starting_dismiss;
    public static final int cancel_starting_title = R.string.cancel_starting_title;
    /**
     * common_cancel and common_confirm are resources separate from the cancel_starting and
     * shutdown button labels, so changing one text leaves the others unchanged.
     */
    public static final int common_cancel = R.string.common_cancel;
    public static final int common_confirm = R.string.common_confirm;
    public static final int delete_confirm_message = R.string.delete_confirm_message;
    public static final int delete_fail_tip = R.string.delete_fail_tip;
    public static final int delete_in_use_tip = R.string.delete_in_use_tip;
    public static final int delete_queuing_tip = R.string.delete_queuing_tip;
    public static final int delete_success_tip = R.string.delete_success_tip;
    public static final int shutdown_cancel = R.string.shutdown_cancel;
    public static final int shutdown_confirm = R.string.shutdown_confirm;
    public static final int shutdown_confirm_message = R.string.shutdown_confirm_message;
    public static final int shutdown_fail_tip = R.string.shutdown_fail_tip;
    public static final int shutdown_not_running_tip = R.string.shutdown_not_running_tip;
    public static final int shutdown_success_tip = R.string.shutdown_success_tip;
}
