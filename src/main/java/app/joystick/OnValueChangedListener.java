package app.joystick;

/**
 * 接收值改变事件
 */
public interface OnValueChangedListener {

    /**
     *
     * @param index  配置Key
     * @param value  配置值
     */
    void onValueChanged(int index, int value);
}
