/*
 * Models one key mapping plan from the server: id, name, type, plan, aspect ratio, keyboard and
 * gamepad selection flags, and a KeyMapping holding the keyboard and gamepad item arrays.
 * AllKeyMappingResponse is the list of plans, and most of its lookups fall back to getDefault.
 * getDefault prefers a type -1 entry, then the first customDefault entry, then the first entry
 * with no id. patch and delete edit the list by id, sortForDisplay orders it by type, and
 * setSelectId marks the selected plan for one input kind. getSelectedKeys returns copies of the
 * chosen plan's items so a caller can edit them without touching the stored plan.
 */
package com.netease.android.cloudgame.gaming.net;

import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.resources.ResourceIdsPrimary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.collections.CollectionsKt;

public class KeyMappingResponse extends SimpleHttp.Response {
    public static final class AllKeyMappingResponse extends ArrayList<KeyMappingResponse> {

        interface OnSetSelected {
            void onSelect(KeyMappingResponse item, boolean selected);
        }

        public final KeyMappingResponse getUser() {
            // Scans from the end, so the last type 1 entry wins; with none it returns getDefault,
            // which can be null.
            for (int i = size() - 1; i >= 0; i--) {
                KeyMappingResponse item = get(i);
                if (item.type == 1) {
                    return item;
                }
            }
            return getDefault();
        }

        public final KeyMappingResponse getSelected(boolean isKey) {
            // Returns the first entry whose flag for the chosen input kind is set, or null; if
            // several are flagged, the earliest wins.
            for (KeyMappingResponse r : this) {
                if ((isKey && r.keyboardSelected) || (!isKey && r.gamepadSelected)) {
                    return r;
                }
            }
            return null;
        }

        public final KeyMappingResponse getSelectedOrUser(boolean isKey) {
            KeyMappingResponse ret = getSelected(isKey);
            if (ret == null) {
                ret = getUser();
            }
            return ret;
        }

        public final KeyMappingResponse getSelectedOrDefault(boolean isKey) {
            KeyMappingResponse ret = getSelected(isKey);
            if (ret == null) {
                ret = getDefault();
            }
            return ret;
        }

        public final KeyMappingResponse getUserById(String planId) {
            // An empty or null id returns the default instead of matching an entry; otherwise the
            // search runs from the end, and a miss also returns the default.
            if (TextUtils.isEmpty(planId)) {
                return getDefault();
            }
            for (int i = size() - 1; i >= 0; i--) {
                KeyMappingResponse item = get(i);
                if (planId != null && planId.equals(item.id)) {
                    return item;
                }
            }
            return getDefault();
        }

        public final KeyMappingResponse getById(String planId) {
            // Searches from the end and returns null on a miss, leaving the fallback to
            // getByIdOrDefault.
            for (int i = size() - 1; i >= 0; i--) {
                KeyMappingResponse item = get(i);
                if (ExtFunctionsKt.equalsNullSafe(planId, item.id)) {
                    return item;
                }
            }
            return null;
        }

        public final KeyMappingResponse getByIdOrDefault(String planId) {
            KeyMappingResponse item = getById(planId);
            if (item == null) {
                item = getDefault();
            }
            return item;
        }

        public final KeyMappingResponse getByPlan(String plan) {
            // Only entries without an id are matched by plan name, so an entry with an id and the
            // same plan value is skipped; a null or empty plan, or no match, gives getDefault.
            if (plan != null && !TextUtils.isEmpty(plan)) {
                for (KeyMappingResponse item : this) {
                    if (TextUtils.isEmpty(item.id) && plan.equals(item.plan)) {
                        return item;
                    }
                }
            }
            return getDefault();
        }

        public final KeyMappingResponse getDefault() {
            // A type -1 entry is returned at once even if a customDefault entry comes earlier: for
            // [customDefault A, type -1 B] the result is B. Otherwise the first customDefault
            // entry is returned, then the first entry with an empty id, else null, which includes
            // an empty list.
            KeyMappingResponse defaultOffline = null;
            KeyMappingResponse fallbackOffline = null;
            for (KeyMappingResponse item : this) {
                if (item.type == -1) {
                    return item;
                }
                if (defaultOffline == null && item.customDefault) {
                    defaultOffline = item;
                }
                if (fallbackOffline == null && TextUtils.isEmpty(item.id)) {
                    fallbackOffline = item;
                }
            }
            if (defaultOffline != null) {
                return defaultOffline;
            }
            return fallbackOffline;
        }

        public final String getUserKeyMappingId() {
            // Returns the id of the last type 1 entry that has a non-empty id; type 1 entries
            // without an id are skipped.
            for (int i = size() - 1; i >= 0; i--) {
                KeyMappingResponse item = get(i);
                if (item.type == 1 && !TextUtils.isEmpty(item.id)) {
                    return item.id;
                }
            }
            return null;
        }

        public final boolean isLocalMouse() {
            // True unless some plan's mapping has remoteMode set; an empty list, or one where
            // every mapping is null, gives true.
            for (int i = 0; i < size(); i++) {
                KeyMapping mapping = get(i).mMapping;
                if (mapping != null && mapping.remoteMode) {
                    return false;
                }
            }
            return true;
        }

        public final boolean isTouchMouseABSEnable() {
            // True as soon as one mapping has pcH5DragModeInCursorLock false; an empty list gives
            // false.
            for (int i = 0; i < size(); i++) {
                KeyMapping mapping = get(i).mMapping;
                if (mapping != null && !mapping.pcH5DragModeInCursorLock) {
                    return true;
                }
            }
            return false;
        }

        public final void patch(KeyMappingResponse item) {
            if (item == null) {
                return;
            }
            // Entries without an id are ignored. A matching entry is updated in place (mapping,
            // name, ratio, type, plan) and keeps its selection flags, cover, config, display and
            // customDefault.
            if (item.id == null || TextUtils.isEmpty(item.id)) {
                return;
            }
            for (KeyMappingResponse oldItem : this) {
                if (item.id.equals(oldItem.id)) {
                    oldItem.mMapping = item.mMapping;
                    oldItem.name = item.name;
                    oldItem.mRatio = item.mRatio;
                    oldItem.type = item.type;
                    oldItem.plan = item.plan;
                    return;
                }
            }
            // A new id is inserted just before the first type 0 entry, or appended if there is
            // none, so it lands ahead of the type 0 plans.
            int index = CollectionsKt.indexOfFirst(this, AllKeyMappingResponse::isDefaultType);
            if (index > -1) {
                add(index, item);
            } else {
                add(item);
            }
        }

        private static Boolean isDefaultType(KeyMappingResponse it) {
            return it.type == 0;
        }

        public final void delete(String keyMappingId) {
            if (TextUtils.isEmpty(keyMappingId) || keyMappingId == null) {
                return;
            }
            // Removes only the first entry with that id; the loop stops right after, so the index
            // shift from remove does not matter.
            for (int i = 0; i < size(); i++) {
                KeyMappingResponse item = get(i);
                if (keyMappingId.equals(item.id)) {
                    remove(i);
                    break;
                }
            }
        }

        // Type 0 entries sort last; the rest ascend by type
        private static int compareByType(KeyMappingResponse o1, KeyMappingResponse o2) {
            if (o1.type != o2.type) {
                if (o1.type == 0) {
                    return 1;
                } else if (o2.type == 0) {
                    return -1;
                }
            }
            return Integer.compare(o1.type, o2.type);
        }

        /**
         * Collections.sort is stable, so plans of equal type keep their order; types [0, 2, -1, 1]
         * become [-1, 1, 2, 0].
         */
        public void sortForDisplay() {
            Collections.sort(this, AllKeyMappingResponse::compareByType);
        }

        private static void setKeyboardSelected(KeyMappingResponse it, boolean b) {
            it.keyboardSelected = b;
        }

        private static void setGamepadSelected(KeyMappingResponse it, boolean b) {
            it.gamepadSelected = b;
        }

        /**
         * Calls block for every entry, with true for id matches and false for the rest, which
         * clears earlier selections. If nothing matched, the default is marked true after the loop
         * marked it false; repeated ids leave several entries selected.
         */
        public final void setSelectId(String keyMappingId, OnSetSelected block) {
            boolean selected = false;
            for (KeyMappingResponse item : this) {
                if (ExtFunctionsKt.equalsNullSafe(keyMappingId, item.id)) {
                    selected = true;
                    block.onSelect(item, true);
                } else {
                    block.onSelect(item, false);
                }
            }
            if (!selected) {
                KeyMappingResponse defaultKey = getDefault();
                if (defaultKey != null) {
                    block.onSelect(defaultKey, true);
                }
            }
        }

        public final void setSelectId(String keyMappingId, boolean isKey) {
            // Picks which flag gets updated, so the keyboard and gamepad selections are kept
            // apart.
            setSelectId(
                    keyMappingId,
                    isKey ?
                            AllKeyMappingResponse::setKeyboardSelected :
                            AllKeyMappingResponse::setGamepadSelected
            );
        }

        public final ArrayList<KeyMappingItem> getSelectedKeys(boolean isKey) {
            // Falls back to getUser when nothing is selected, and returns an empty list rather
            // than null when there is no plan.
            KeyMappingResponse item = getSelectedOrUser(isKey);
            return item == null ? new ArrayList<>() : item.cloneArray(isKey);
        }
    }

    public interface PlanType {
    }

    public static final class KeyMapping {
        @SerializedName("keyArray")
        public ArrayList<KeyMappingItem> keyArray;

        @SerializedName("joyPadArray")
        public ArrayList<KeyMappingItem> joyPadArray;

        @SerializedName("remoteMode")
        public boolean remoteMode;

        /**
         * Its true default stays when the JSON omits the key, and then isTouchMouseABSEnable
         * ignores this mapping.
         */
        @SerializedName("pcH5DragModeInCursorLock")
        public boolean pcH5DragModeInCursorLock = true;

        /**
         * Copies only the two flags and leaves both item arrays; a null argument leaves this
         * mapping unchanged.
         */
        public KeyMapping mergeFlags(KeyMapping from) {
            if (from != null) {
                remoteMode = from.remoteMode;
                pcH5DragModeInCursorLock = from.pcH5DragModeInCursorLock;
            }
            return this;
        }
    }

    @SerializedName("key_mapping_id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("cover")
    public boolean mCover;
    @SerializedName("ratio")
    public String mRatio = "16:9";
    @SerializedName("type")
    @Expose(serialize = false)
    public int type = 1;

    @SerializedName("plan")
    public String plan;

    @Expose(deserialize = false, serialize = false)
    public String display;

    @Expose(deserialize = false, serialize = false)
    public boolean customDefault;

    @Expose(serialize = false)
    @SerializedName("keyboard_selected")
    public boolean keyboardSelected;

    @Expose(serialize = false)
    @SerializedName("gamepad_selected")
    public boolean gamepadSelected;

    @SerializedName("config")
    public String mConfig;

    @SerializedName("key_mapping")
    public KeyMapping mMapping;

    public final ArrayList<KeyMappingItem> cloneArray(boolean isKey) {
        // Picks keyArray or joyPadArray and returns copies; a null mapping or a null or empty
        // array gives a new empty list.
        if (mMapping == null) {
            return new ArrayList<>();
        }
        ArrayList<KeyMappingItem> items = isKey ? mMapping.keyArray : mMapping.joyPadArray;
        return items == null || items.isEmpty() ? new ArrayList<>() : cloneArray(items);
    }

    public final ArrayList<KeyMappingItem> cloneKeyArray() {
        return cloneArray(true);
    }

    public final ArrayList<KeyMappingItem> cloneJoyPadArray() {
        return cloneArray(false);
    }

    /**
     * Order of precedence: display, then a resource string for type -1, then name, then plan,
     * which can be null.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(display)) {
            return display;
        }
        if (type == -1) {
            return CGApp.INSTANCE.getResources().getString(ResourceIdsPrimary.string_without_key_mapping);
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return plan;
    }

    /**
     * Any status other than KEYBOARD or GAME_PAD gives false.
     */
    public boolean isSelected(KeySelectorView.Status status) {
        return KeySelectorView.Status.KEYBOARD.equals(status) ? keyboardSelected :
                KeySelectorView.Status.GAME_PAD.equals(status) ? gamepadSelected : false;
    }

    /**
     * Skips null items and copies each one with copy(), so position and state can be edited
     * freely, while a combine item's new keys list still holds the original children.
     */
    public static ArrayList<KeyMappingItem> cloneArray(ArrayList<KeyMappingItem> items) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>(0);
        }
        ArrayList<KeyMappingItem> newArray = new ArrayList<>(items.size());
        for (KeyMappingItem item : items) {
            if (item != null) {
                newArray.add(item.copy());
            }
        }
        return newArray;
    }
}
