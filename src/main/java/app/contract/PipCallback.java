/*
 * Contract for picture-in-picture in a PipBaseActivity. It covers whether the mode is enabled,
 * supported and enterable, reacts to mode changes with the new Configuration, and hit-tests a
 * point against a view.
 */
package app.contract;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.plugin.export.activity.PipBaseActivity;

public interface PipCallback {

    boolean isPipEnabled();

    boolean isPipSupported(@NonNull PipBaseActivity activity);

    boolean canEnterPip(@NonNull PipBaseActivity activity);

    void onPipModeChanged(@NonNull PipBaseActivity activity, boolean isInPictureInPictureMode, @NonNull Configuration newConfig);

    boolean isInsideBounds(@NonNull View view, @NonNull Point point);
}
