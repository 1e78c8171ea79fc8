// Stand-in for the Flydigi gamepad SDK (obfuscated in the original, names kept): a gamepad device.
package com.flydigi.sdk.android;

public class d_2 {
    public String h;
}
