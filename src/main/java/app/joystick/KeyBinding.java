/*
 * Plain holder of a key code and an enabled flag, read and written through getters and setters;
 * enabled starts false.
 */
package app.joystick;

/**
 * 配置项实体类
 */
public class KeyBinding {

    public boolean enabled = false;

    public int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocked(boolean locked) {

    }
}
