package com.netease.android.cloudgame.gaming.Input;

import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.util.HashSet;
import java.util.List;

/**
 * The names users give to the keys of one pad, kept unique: a key added or renamed to a name that
 * another key holds is named [defaultName] with the first free number instead.
 */
final class KeyNameStore {
    private final String defaultName;
    private final HashSet<String> names = new HashSet<>();

    KeyNameStore(String defaultName) {
        this.defaultName = defaultName;
    }

    void load(List<KeyMappingItem> items) {
        names.clear();
        for (KeyMappingItem item : items) {
            if (InputViewUtils.isNameEditable(item) && !TextUtils.isEmpty(item.display)) {
                names.add(item.display);
            }
        }
    }

    void add(KeyMappingItem item) {
        if (TextUtils.isEmpty(item.display)) {
            return;
        }
        if (names.contains(item.display)) {
            int n = 1;
            while (names.contains(defaultName + n)) {
                n++;
            }
            item.display = defaultName + n;
        }
        names.add(item.display);
    }

    /** The item was renamed from [oldName]. */
    void update(KeyMappingItem item, String oldName) {
        names.remove(oldName);
        add(item);
    }

    void remove(KeyMappingItem item) {
        if (!TextUtils.isEmpty(item.display)) {
            names.remove(item.display);
        }
    }
}
