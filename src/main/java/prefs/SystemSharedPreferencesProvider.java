package prefs;

import android.content.SharedPreferences;

/**
 * A component that routes its getSharedPreferences through UpgradeKv and hands it the platform's
 * own store through this method, so UpgradeKv can reach that store without looping back.
 */
public interface SystemSharedPreferencesProvider {
    SharedPreferences getSystemSharedPreferences(String name, int mode);
}
