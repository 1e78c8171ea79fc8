package app.joystick;

import com.flydigi.sdk.android.d_2;

/**
 * Callback for stick movement; pad identifies which device moved.
 */
public interface OnStickMoveListener {

    /**
     * Stick move listener
     *
     * @param pad   Gamepad device
     * @param angle Stick angle
     * @param power Stick power
     */
    void onMove(d_2 pad, float angle, float power);

}
