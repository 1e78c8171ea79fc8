package app.contract;

import android.content.Context;

import app.res2.BaseCallback;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Contract for session state management.
 */
public interface SessionState extends BaseCallback {

    void setSessionDuration(long durationMs);
    long getSessionDuration();
    int getQueueSize();
    int getPlayerCount();
    int getRetryCount();
    void startSession(Context context);
    void addSessionCallback(Function0<Unit> callback);
    String getSessionId();
    String getSessionStatus();
    boolean isConnected();
    boolean isReady();
    boolean isPaused();
    boolean isStopped();
    /**
     * Returns a boxed Boolean, unlike the primitive checks above, so the value can be null.
     */
    Boolean getSessionFlag();

    /**
     * Start-game ads: whether this build can show them, whether one is set up for PC and for
     * mobile games, and their scenes. An ad plug-in that shows them overrides these; without one
     * there are none.
     */
    default boolean hasAdAbility() {
        return false;
    }

    default boolean hasPcAd() {
        return false;
    }

    default boolean hasMobileAd() {
        return false;
    }

    default String getPcAdScene() {
        return "";
    }

    default String getMobileAdScene() {
        return "";
    }
}
