// Stand-in for the maker's UpgradeKv library, which moves an app's SharedPreferences into a
// key-value store of its own. At STANDALONE the preferences live in that store (MMKV); at the
// other levels the component's own platform store is handed back.
package com.netease.upgradekv;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import prefs.SystemSharedPreferencesProvider;

public final class UpgradeKv {
    private UpgradeKv() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode,
                                                         SystemSharedPreferencesProvider provider) {
        if (UpgradeLog.getFinalRunLevel() == RunLevel.STANDALONE) {
            MMKV.initialize(context);
            return MMKV.mmkvWithID(name);
        }
        return provider.getSystemSharedPreferences(name, mode);
    }
}
