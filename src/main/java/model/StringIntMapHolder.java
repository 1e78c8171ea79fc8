/*
 * Wraps a HashMap reference fixed at construction; the map is stored as passed, so the caller's
 * later changes show through getMap.
 */
package model;

import java.util.HashMap;

public final class StringIntMapHolder {
    private final HashMap<String, Integer> map;

    public StringIntMapHolder(HashMap<String, Integer> map) {
        this.map = map;
    }

    public HashMap<String, Integer> getMap() {
        return map;
    }
}
