/*
 * Per-activity enums, each nested in a class named after the activity it configures; the holders
 * carry no state and exist only to scope those enums.
 */
package com.netease.android.cloudgame.plugin.export.activity;

/**
 * Values the app's activities take as intent extras; enums travel as ordinal or name.
 */
public final class ActivityExtra {

    /**
     * Private so the holder is never instantiated.
     */
    private ActivityExtra() {
    }

    public static final class PushActivity {
        /**
         * Since an extra may carry the ordinal, new codes go at the end; inserting one earlier
         * would shift the meaning of every later value.
         */
        public enum ActionCode {
            UNKNOWN, SETTING_NOTIFY_PERMISSION, SETTING_NOTIFY_PERMISSION_V2, SHOW_QUEUE_SUCCESS,
            SHOW_QUEUE_RESULT, FRIEND_OPEN_LIVE
        }
    }

    public static final class SetPasswordActivity {
        public enum SourcePage {
            FORGET, SET_PASSWORD_FROM_LOGIN, SET_PASSWORD_FROM_EXIT_GAME, SET_PASSWORD_FROM_MINE_PAGE,
            MODIFY_PASSWORD_FROM_MINE_PAGE
        }
    }

    public static final class SelectGroupMemberActivity {
        public enum ActionType {
            View, Select, SingleSelect
        }

        /**
         * Member roles as bits; a filter is the or of the roles it shows.
         */
        public enum FilterFlag {
            /**
             * All is 1 | 2 | 4, so a bit test against it passes every role; Owner and Manager
             * together give 3, which leaves out Normal members.
             */
            Owner(1), Manager(2), Normal(4), All(7);

            private final int flag;

            FilterFlag(int flag) {
                this.flag = flag;
            }

            public int getFlag() {
                return flag;
            }
        }
    }

    public static final class SelectGroupUserActivity {
        public enum ActionType {
            SelectMute, UnselectMute, SelectBlacklist, UnselectBlacklist, Select
        }
    }

    public static final class GameDetailActivity {
        public enum SceneValue {
            DEFAULT, DOWNLOAD_GAME
        }
    }

    public static final class BroadcastPublishActivity {
        public enum Source {
            Normal, WardrobeShare
        }
    }
}
