/*
 * Single-method callback that is handed the new mode as an int.
 */
package app.joystick;

/**
 * 接收模式改变事件
 */
public interface OnModeListener {
    void onModeChanged(int mode);
}
