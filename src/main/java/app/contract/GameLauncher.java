/*
 * Declares the cloud-game launch service. It starts a game from an activity or from a lifecycle
 * owner, and opens a game room or dialog. Its HTTP calls quit a hang-up, exit a game, report
 * events and list the games being played. Results of the network calls come back through
 * SimpleHttp response and error callbacks. GameEventListener objects are added and removed to hear
 * game actions. Defaults passes null for left-out trailing arguments chosen by a bit mask.
 */
package app.contract;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import app.res2.BaseCallback;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.AuthTicket;
import com.netease.android.cloudgame.plugin.export.data.ChatSettings;
import com.netease.android.cloudgame.plugin.export.data.GamePlayingItem;
import com.netease.android.cloudgame.plugin.export.data.HangUpQuitResp;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contract for cloud game launcher functionality.
 */
public interface GameLauncher extends BaseCallback {

    /**
     * The map carries extra launch parameters and may be null, either through the three-argument
     * overload or through Defaults with bit 8 set, so implementations must accept a missing map.
     */
    void startGame(AppCompatActivity activity, String gameCode, String from, Map<String, ? extends Object> map);

    /** Kotlin callers leave map out; it is then null. */
    default void startGame(AppCompatActivity activity, String gameCode, String from) {
        startGame(activity, gameCode, from, null);
    }

    /**
     * Takes the lifecycle owner apart from the activity, so the launch can follow another
     * LifecycleOwner's lifecycle, such as a fragment's.
     */
    void startGame(LifecycleOwner owner, Activity activity, String gameCode, String from, Map<String, ? extends Object> map);

    void quitHangUp(String gameId, SimpleHttp.ResponseCallback<HangUpQuitResp> callback, SimpleHttp.ErrorCallback errorCallback);

    void openGameRoom(AppCompatActivity activity, String gameId, ChatSettings chatSettings, String additionalId);

    void launchGameWithInfo(Activity activity, TicketResponse ticket, String gameId);
    void fetchGameList(SimpleHttp.ResponseCallback<java.util.List<GamePlayingItem>> callback);

    float[] getGameRect(String gameId);

    void onGameBack(Activity activity);
    JSONObject getGameExtras();
    void openGameDialog(AppCompatActivity activity, AuthTicket ticket);

    void addGameEventListener(GameLauncher.GameEventListener listener);
    void reportGameEvent(String gameId, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback, SimpleHttp.ErrorCallback errorCallback);

    void removeGameEventListener(GameLauncher.GameEventListener listener);

    void exitMyGame(String gameId, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback, SimpleHttp.ErrorCallback errorCallback);

    /**
     * Event listener interface for game events.
     */
    public interface GameEventListener {
        boolean onAction(int action, Object... args);
    }

    /**
     * Default-argument helpers.
     */
    public static final class Defaults {

        /**
         * Each parameter after instance maps to one mask bit by position: gameId 1, callback 2,
         * errorCallback 4. A set bit replaces that argument with null, so mask 6 calls
         * exitMyGame(gameId, null, null). A non-null marker throws.
         */
        public static void exitMyGame(GameLauncher instance, String gameId, SimpleHttp.ResponseCallback callback, SimpleHttp.ErrorCallback errorCallback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: exitMyGame");
            }
            instance.exitMyGame(gameId, (mask & 2) != 0 ? null : callback, (mask & 4) != 0 ? null : errorCallback);
        }

        /**
         * Bits follow parameter order: activity 1, gameCode 2, from 4, map 8. Only bit 8 changes
         * anything, turning map into null.
         */
        public static void startGame(GameLauncher instance, AppCompatActivity activity, String gameCode, String from, Map map, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startGame");
            }
            instance.startGame(activity, gameCode, from, (mask & 8) != 0 ? null : map);
        }

        /**
         * The extra owner parameter shifts every position up one, so map sits at bit 0x10 here.
         * Mask 0x10 drops the map, while mask 8 leaves it as passed.
         */
        public static void startGame(GameLauncher instance, LifecycleOwner owner, Activity activity, String gameCode, String from, Map map, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startGame");
            }
            instance.startGame(owner, activity, gameCode, from, (mask & 0x10) != 0 ? null : map);
        }
    }
}
