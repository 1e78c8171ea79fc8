/*
 * A single shared instance hands out the app's private "common_settings" preferences, looked up
 * anew on each call.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;

/** The app's common settings, kept in one preferences file. */
public final class CommonSettings {
    private static final CommonSettings INSTANCE = new CommonSettings();

    public static CommonSettings getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences() {
        // Goes through the application's context rather than a caller's, so every caller reaches
        // the same file.
        return CGApp.INSTANCE.getApplication().getSharedPreferences("common_settings", Context.MODE_PRIVATE);
    }
}
