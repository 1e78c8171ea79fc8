/*
 * Declares the game-picking service: dialogs that let the user choose one or several games, a
 * search that fetches selectable games, and the list of games chosen so far. SelectGameOption
 * carries the filters and texts for the single-game dialog and for fetchSelectableGames.
 * SelectGameDialogConfig carries a fixed game list, titles and a selection count for the
 * multi-game dialog. Both dialog methods report the pick through OnGameConfirmListener, which also
 * receives the dialog itself.
 */
package app.contract;

import android.app.Activity;
import android.app.Dialog;

import app.res2.PluginBase;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Contract for game selection.
 */

public interface GameSelector extends PluginBase.BaseApi {

    List<String> getSelectedGames();

    /**
     * Show dialog to select a single game.
     */
    void showSingleGameDialog(Activity activity, OnGameConfirmListener listener, SelectGameOption option);

    /**
     * Show dialog to select games.
     */
    void showSelectGameDialog(Activity activity, OnGameConfirmListener listener, SelectGameDialogConfig config);

    void dismissSelectGameDialog();

    /**
     * Fetch selectable games with options.
     */
    void fetchSelectableGames(String keyword, SimpleHttp.ResponseCallback<java.util.List<com.netease.android.cloudgame.plugin.export.data.GameInfo>> callback, SimpleHttp.ErrorCallback errorCallback, SelectGameOption option);

    /**
     * Listener for game confirmation (single game).
     */
    public interface OnGameConfirmListener {
        /**
         * The dialog is passed along with the chosen game, so the listener can dismiss it itself
         * or leave it open.
         */
        void onConfirm(Dialog dialog, GameInfo game);
    }

    /**
     * Listener for games selection (multiple games).
     */
    public interface OnGamesSelectedListener {
        /**
         * The list is typed ? extends GameInfo, so implementations can read games from it but can
         * add nothing except null.
         */
        void onGamesSelected(java.util.List<? extends com.netease.android.cloudgame.plugin.export.data.GameInfo> games);
    }

    /**
     * Options for game selection dialog.
     */
    public static final class SelectGameOption {
        /**
         * A new option already describes a single-game, dismissible dialog that allows up to three
         * picks, shows history and filters by no tag, so callers only set what differs.
         */
        private boolean single = true;
        private boolean liveGame;
        private int source;
        private boolean hideMobileGame;
        private boolean onlyMain;
        private int maxSelectCount = 3;
        private String maxSelectTips;
        /**
         * selectTitle and selectSubtitle start as empty strings rather than null.
         */
        private String selectTitle = "";
        private String selectSubtitle = "";
        private String selectHint;
        private String emptySelectTips;
        private String negativeText;
        private boolean dismissible = true;
        /** Only games with this tag are listed (empty: any); games with excludeTag are left out. */
        private String gameTag = "";
        private String excludeTag = "";
        private boolean tabsEnabled;
        /** Whether the search page offers the games picked before; it does unless set off. */
        private boolean showHistory = true;

        public final boolean getShowHistory() {
            return showHistory;
        }

        public final void setShowHistory(boolean showHistory) {
            this.showHistory = showHistory;
        }

        public final String getGameTag() {
            return gameTag;
        }

        public final void setGameTag(String gameTag) {
            // Accepts null as given, so readers that expect the empty-string default must also
            // handle null.
            this.gameTag = gameTag;
        }

        public final String getExcludeTag() {
            return excludeTag;
        }

        public final void setTabsEnabled(boolean tabsEnabled) {
            this.tabsEnabled = tabsEnabled;
        }

        public final boolean isSingle() {
            return single;
        }

        public final void setLiveGame(boolean liveGame) {
            this.liveGame = liveGame;
        }

        public final void setSource(int source) {
            this.source = source;
        }

        public final void setHideMobileGame(boolean hideMobileGame) {
            this.hideMobileGame = hideMobileGame;
        }

        public final int getMaxSelectCount() {
            return maxSelectCount;
        }

        public final void setDismissible(boolean dismissible) {
            this.dismissible = dismissible;
        }

        public final void setSelectTitle(String selectTitle) {
            this.selectTitle = selectTitle;
        }

        /**
         * Empty rather than null on a new option, though setSelectTitle accepts null and this then
         * returns it; the subtitle behaves the same way.
         */
        public final String getSelectTitle() {
            return selectTitle;
        }

        public final void setSelectSubtitle(String selectSubtitle) {
            this.selectSubtitle = selectSubtitle;
        }

        /**
         * Unlike the title and subtitle, the hint starts as null, so readers must handle a missing
         * hint.
         */
        public final String getSelectHint() {
            return selectHint;
        }

        public final void setSelectHint(String selectHint) {
            this.selectHint = selectHint;
        }

        public final boolean getLiveGame() {
            return liveGame;
        }

        public final String getNegativeText() {
            return negativeText;
        }

        public final int getSource() {
            return source;
        }

        /**
         * maxSelectTips, emptySelectTips and negativeText also start as null.
         */
        public final String getMaxSelectTips() {
            return maxSelectTips;
        }

        public final String getEmptySelectTips() {
            return emptySelectTips;
        }

        public final boolean isOnlyMain() {
            return onlyMain;
        }

        public final boolean isHideMobileGame() {
            return hideMobileGame;
        }

        public final String getSelectSubtitle() {
            return selectSubtitle;
        }

        public final boolean isDismissible() {
            return dismissible;
        }

        /**
         * Prints the selection flags, limits and hint texts only. Title, subtitle, tags,
         * dismissible, tabsEnabled and showHistory are left out, so options that differ only in
         * those print the same.
         */
        @Override
        public String toString() {
            return "SelectGameOption(isSingle=" + single + ", liveGame=" + liveGame + ", source=" + source
                    + ", hideMobileGame=" + hideMobileGame + ", onlyMain=" + onlyMain +
                    ", maxSelectCount=" + maxSelectCount + ", maxSelectTips=" + maxSelectTips +
                    ", selectHint=" + selectHint + ", emptySelectTips=" + emptySelectTips +
                    ", negativeText=" + negativeText + ")";
        }
    }

    /**
     * Config for game selection dialog.
     */
    public static final class SelectGameDialogConfig {
        /**
         * Starts as an empty list, so getGames returns a list rather than null unless setGames is
         * handed null.
         */
        private List<? extends GameInfo> games = CollectionsKt.emptyList();
        private CharSequence title;
        private CharSequence subtitle;
        /**
         * Stays 0 until setSelectCount is called.
         */
        private int selectCount;
        /** A layout shown above the games (0: none), and the confirm button's text (null: its own). */
        private int upperLayoutRes;
        private CharSequence confirmText;

        public final int getUpperLayoutRes() {
            return upperLayoutRes;
        }

        /**
         * Stores into upperLayoutRes, which getUpperLayoutRes returns.
         */
        public final void setLayoutId(int layoutId) {
            this.upperLayoutRes = layoutId;
        }

        public final CharSequence getConfirmText() {
            return confirmText;
        }

        public final void setConfirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
        }

        public final CharSequence getSubtitle() {
            return subtitle;
        }

        /**
         * The unchecked cast only changes the static element type; the same list object set by
         * setGames is returned.
         */
        public final List<GameInfo> getGames() {
            return (List<GameInfo>) games;
        }

        public final CharSequence getTitle() {
            return title;
        }

        public final int getSelectCount() {
            return selectCount;
        }

        public final void setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
        }

        public final void setGames(List<? extends GameInfo> games) {
            this.games = games;
        }

        public final void setTitle(CharSequence title) {
            this.title = title;
        }

        public final void setSelectCount(int selectCount) {
            this.selectCount = selectCount;
        }
    }

    /**
     * Register and unregister just forward the instance to the shared BaseApi CallbackHelper, so
     * implementations can call these for the common behaviour.
     */
    public static final class Defaults {
        public static void onRegister(GameSelector instance) {
            PluginBase.BaseApi.CallbackHelper.onRegister(instance);
        }
        public static void onUnregister(GameSelector instance) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(instance);
        }
    }
}
