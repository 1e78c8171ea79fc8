package com.netease.android.cloudgame.web;

import org.json.JSONArray;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The abilities a page in the web view may count on ("cg", "notify", "jump_deep_link" ...): the
 * host registers them when it attaches, clears them when it detaches, and the page reads them
 * through getAbility.
 */
public final class JsHolder {

    private final Set<String> abilities = new LinkedHashSet<>();

    public synchronized void register(String ability) {
        abilities.add(ability);
    }

    public synchronized void clear() {
        abilities.clear();
    }

    public synchronized String toJsonString() {
        return new JSONArray(abilities).toString();
    }
}
