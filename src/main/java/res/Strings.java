/*
 * Holds string ids for the cash and transfer application outcomes and for the main confirm and tip
 * labels. Each outcome has its own id, so a caller maps a result to one of these constants and
 * resolves it through a Context. Ids change when resources are rebuilt, so only the mapping, not
 * the int, should be kept anywhere lasting.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class Strings {
    public static final int cash_application_disabled = R.string.cash_application_disabled;
    public static final int cash_application_failed = R.string.cash_application_failed;
    public static final int cash_application_processing = R.string.cash_application_processing;
    public static final int cash_application_rejected = R.string.cash_application_rejected;
    public static final int cash_application_success = R.string.cash_application_success;
    public static final int main_confirm = R.string.main_confirm;
    public static final int main_tip = R.string.main_tip;
    public static final int superstar_transfer_tips = R.string.superstar_transfer_tips;
    public static final int transfer_application_rejected = R.string.transfer_application_rejected;
    public static final int transfer_application_unopened = R.string.transfer_application_unopened;
    public static final int transfer_cash_tip = R.string.transfer_cash_tip;
}
