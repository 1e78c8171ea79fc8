package app.joystick;

import java.util.ArrayList;

/**
 * Receives the loaded profile's bindings as one list in a single call.
 */
public interface OnProfilesListener {

    /**
     * @param profileValue current profile
     */
    void onProfilesLoaded(ArrayList<KeyBinding> profileValue);
}
