package joystick;

/** The keyboard keys a Flydigi gamepad button can be bound to, by their HID usage code. */
public final class KeyBindingConfig {
    private KeyBindingConfig() {
    }

    /** The character a bound key types: HID 4..29 a..z, 30..38 1..9, 39 0, 44 space; '\0' for others. */
    public static char toDeviceCode(int hidCode) {
        if (hidCode >= 4 && hidCode <= 29) {
            return (char) ('a' + hidCode - 4);
        }
        if (hidCode >= 30 && hidCode <= 38) {
            return (char) ('1' + hidCode - 30);
        }
        if (hidCode == 39) {
            return '0';
        }
        return hidCode == 44 ? ' ' : '\0';
    }
}
