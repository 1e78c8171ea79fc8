/*
 * Callback for axis value changes, passing the value and a boolean isRight flag.
 */
package app.joystick;

import com.flydigi.sdk.android.c_2;

public interface OnAxisListener {

    void onAxisChanged(c_2 event, float value, boolean isRight);

}
