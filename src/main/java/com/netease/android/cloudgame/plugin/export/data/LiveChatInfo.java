package com.netease.android.cloudgame.plugin.export.data;

/**
 * Settings of a "pick friends or groups to send to" list: its title, the switch texts of a row
 * already sent ("已邀请") and not yet sent ("邀请"), and what happens when a row is switched on.
 */
public class LiveChatInfo {

    /** Called with the chat (friend account or group id) the user picked. */
    public interface Callback {
        default void onSelect(String chatId) {
        }

        default void onSend(String sessionId) {
        }

        /** Sends to the picked chat: both callbacks get it, implementers handle the one they need. */
        default void invite(String chatId) {
            onSelect(chatId);
            onSend(chatId);
        }
    }

    private final String title;
    private final String onText;
    private final String offText;
    private final Callback callback;

    public LiveChatInfo(String title, String onText, String offText, Callback callback) {
        this.title = title;
        this.onText = onText;
        this.offText = offText;
        this.callback = callback;
    }

    public String getTitle() {
        return title;
    }

    public String getOnText() {
        return onText;
    }

    public String getOffText() {
        return offText;
    }

    public Callback getCallback() {
        return callback;
    }

    public Callback getInviteAction() {
        return callback;
    }
}
