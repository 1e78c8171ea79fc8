package gamingres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringIds {
    public static final int menu_account_phone = R.string.menu_account_phone;
    public static final int menu_exit_cloud_pc = R.string.menu_exit_cloud_pc;
}
