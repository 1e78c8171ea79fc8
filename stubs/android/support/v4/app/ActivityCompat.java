package android.support.v4.app;

/**
 * Stand-in for the support library's ActivityCompat, through which ARouter 1.5.2 starts screens
 * (an Android build's Jetifier points it at androidx): androidx's ActivityCompat and ContextCompat.
 */
public class ActivityCompat extends androidx.core.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
