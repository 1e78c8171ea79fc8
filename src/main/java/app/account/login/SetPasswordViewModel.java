/*
 * Keeps the state of a set-password flow: four strings written by callers, a source-page code, and
 * a countdown stored as a duration plus a start time. The four source checks compare the code with
 * ordinals of the SourcePage enum, and getPageTag builds on two of them. getRemainingMillis
 * combines the two timing fields. Both timing fields start at -1 and must be set through their
 * setters before a countdown can be read.
 */
package app.account.login;

import android.os.SystemClock;

import androidx.lifecycle.ViewModel;

import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra;

public final class SetPasswordViewModel extends ViewModel {

    private String requestId;
    private String accountName;
    private String redirectUrl;
    private String verifyCode;

    /**
     * -1 matches no enum ordinal, so every source check is false and getPageTag returns null until
     * setSourcePage runs. setSourcePage also accepts null, which is why each check tests for null
     * before unboxing.
     */
    private Integer sourcePage = -1;

    private long durationMillis = -1;
    private long startElapsedMillis = -1;

    /**
     * Login is tested before exit game; mine-page, forget and unknown sources all give null.
     */
    public final String getPageTag() {
        return isFromLogin()
                ? "login_page"
                : isFromExitGame()
                ? "exit_game"
                : null;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final String getRedirectUrl() {
        return redirectUrl;
    }

    public final String getVerifyCode() {
        return verifyCode;
    }

    public final Integer getSourcePage() {
        return sourcePage;
    }

    public final boolean isFromMinePage() {
        // Matching is by ordinal, so reordering the SourcePage constants changes which stored
        // codes count as which source.
        return sourcePage != null && ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_MINE_PAGE.ordinal() == sourcePage;
    }

    public final boolean isFromExitGame() {
        return sourcePage != null && ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_EXIT_GAME.ordinal() == sourcePage;
    }

    public final boolean isFromLogin() {
        return sourcePage != null && ActivityExtra.SetPasswordActivity.SourcePage.SET_PASSWORD_FROM_LOGIN.ordinal() == sourcePage;
    }

    public final boolean isForgetSource() {
        return sourcePage != null && ActivityExtra.SetPasswordActivity.SourcePage.FORGET.ordinal() == sourcePage;
    }

    /**
     * Returns -1 while either timing field is still negative. Otherwise, with a duration of 60000
     * started at 1000 and a current reading of 16000, it gives 60000 - (16000 - 1000) = 45000.
     * Once the duration has passed, the result goes below zero.
     */
    public final long getRemainingMillis() {
        if (durationMillis < 0 || startElapsedMillis < 0) {
            return -1;
        }
        long nowElapsedMillis = SystemClock.elapsedRealtime();
        return durationMillis - (nowElapsedMillis - startElapsedMillis);
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public final void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public final void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public final long getDurationMillis() {
        return durationMillis;
    }

    public final long getStartElapsedMillis() {
        return startElapsedMillis;
    }

    public final void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /**
     * The value must be a SystemClock.elapsedRealtime reading, because getRemainingMillis
     * subtracts it from that clock; a wall-clock time would give a meaningless remainder.
     */
    public final void setStartElapsedMillis(long startElapsedMillis) {
        this.startElapsedMillis = startElapsedMillis;
    }

    public final void setSourcePage(Integer sourcePage) {
        this.sourcePage = sourcePage;
    }
}
