package app.resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GameStrings {
    public static final int socket_give_up_confirm = R.string.socket_give_up_confirm;
    public static final int socket_give_up_message = R.string.socket_give_up_message;
    public static final int socket_give_up_title = R.string.socket_give_up_title;
}
