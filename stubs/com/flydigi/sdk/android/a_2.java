// Stand-in for the Flydigi gamepad SDK (obfuscated in the original, names kept): the connection to
// a Flydigi gamepad. No such device is attached here, so the listeners are kept but never called.
package com.flydigi.sdk.android;

import android.app.Activity;

import app.joystick.OnAxisListener;
import app.joystick.OnModeListener;
import app.joystick.OnProfilesListener;
import app.joystick.OnStateListener;
import app.joystick.OnStickMoveListener;
import app.joystick.OnTriggerListener;
import app.joystick.OnValueChangedListener;

public class a_2 {
    public OnStateListener c;
    public OnAxisListener d;
    public OnStickMoveListener e;
    public OnTriggerListener f;
    public OnValueChangedListener g;
    public OnModeListener h;
    public OnProfilesListener i;

    public a_2(Activity activity) {
    }

    /** Releases the connection. */
    public void A() {
    }

    /** Turns event delivery off. */
    public void D() {
    }

    /** Stops the device scan. */
    public void I() {
    }
}
