/*
 * Declares how to open a game's detail page, with a helper that fills in a left-out scene or
 * position before forwarding the call.
 */
package app.contract;

import android.content.Context;

import app.res2.BaseCallback;
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra;

/**
 * Contract for navigating to game detail page.
 */
public interface GameDetailNavigator extends BaseCallback {
    
    void jumpToGameDetail(Context context, String gameId, String scene, String posId);
    
    /**
     * Wrapper class for default parameters.
     */
    final class Defaults {
        /**
         * Mask bits follow parameter order: context 1, gameId 2, scene 4, posId 8. Bit 4 swaps
         * scene for the name of the DEFAULT scene value, and bit 8 turns posId into null, so mask
         * 12 does both. A non-null marker is refused with an exception.
         */
        public static void jumpToGameDetail(GameDetailNavigator instance, Context context, String gameId, String scene, String posId, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: jumpToGameDetail");
            }
            instance.jumpToGameDetail(
                context,
                gameId,
                (mask & 4) != 0 ? ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name() : scene,
                (mask & 8) != 0 ? null : posId
            );
        }
    }
}
