package app.joystick;

/**
 * isReset is an int, not a boolean, so callers pass a numeric flag.
 */
public interface OnTriggerListener {

    /**
     * @param paramName trigger parameter
     * @param value     current value
     * @param isReset   trigger is reset
     */
    void onTrigger(int paramName, int value, int isReset);
}
