package app.joystick;

import com.flydigi.sdk.android.d_2;

/**
 * Callback for key presses; both an id and a code are passed.
 */
public interface OnKeyPressListener {

    /**
     * Key press listener
     *
     * @param pad     Gamepad device
     * @param keyId   Key id
     * @param keyCode Key code
     */
    void onKeyPress(d_2 pad, int keyId, int keyCode);

}
