/*
 * Callback for three events: a string result with an error code, a name change and an enabled
 * change.
 */
package app.joystick;

public interface OnStateListener {

    void onResult(String base64Str, int errorCode);

    void onNameChanged(String name);

    void onEnabledChanged(boolean enabled);
}
