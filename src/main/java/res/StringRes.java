/*
 * Supplies string ids for add, follow and remark results, confirm and cancel buttons, sex labels
 * and the exchange and profit screens. A TextView given one of these ints through setText resolves
 * it as a resource, whereas turning the int into a String first would show the number.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringRes {
    public static final int addFailed = R.string.addFailed;
    public static final int addSuccess = R.string.addSuccess;
    public static final int age_format = R.string.age_format;
    public static final int common_tip_empty_desc = R.string.common_tip_empty_desc;
    public static final int dialog_cancel = R.string.dialog_cancel;
    public static final int dialog_confirm = R.string.dialog_confirm;
    public static final int exchange_history_empty = R.string.exchange_history_empty;
    public static final int exchange_history_title = R.string.exchange_history_title;
    public static final int exchange_qa_title = R.string.exchange_qa_title;
    /**
     * female and male are label resources separate from the icon ids in SexIconRes; nothing here
     * links a label to its icon.
     */
    public static final int female = R.string.female;
    public static final int follow_success = R.string.follow_success;
    public static final int male = R.string.male;
    public static final int profit_btn_star_rules = R.string.profit_btn_star_rules;
    public static final int profit_title_my_profit = R.string.profit_title_my_profit;
    public static final int remarkSaveFailed = R.string.remarkSaveFailed;
    public static final int remarkSaved = R.string.remarkSaved;
    public static final int selectDialogTitle = R.string.selectDialogTitle;
    public static final int unfollow_message = R.string.unfollow_message;
    public static final int unfollow_success = R.string.unfollow_success;
}
