/*
 * Single-method callback that receives a non-null ConfirmResult for each event.
 */
package app.contract;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.utils.ConfirmResult;

public interface EventListener {

    void onEventReceived(@NonNull ConfirmResult data);
}
