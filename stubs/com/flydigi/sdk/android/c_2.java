// Stand-in for the Flydigi gamepad SDK (obfuscated in the original, names kept): a gamepad event.
package com.flydigi.sdk.android;

public class c_2 {
    public int a;
    public int b;
    public int c;
}
