/*
 * Keeps one cached set of key mappings for a game, loaded once from the server and then reused,
 * and saves the player's keyboard or gamepad edits back to it. Reads go through fetchAllMappings,
 * which fills the cache; the item getters then pick the selected or user mapping and return copies
 * of its keyboard or gamepad array. Writes go through applyMapping, which edits or appends the
 * user mapping in the cache, uploads it and then updates which mapping is selected. The cache and
 * userMappingId are shared by both paths, so a save made before any fetch starts from an empty
 * cache and creates a new mapping.
 */
package app.keymapping;

import android.text.TextUtils;
import com.netease.android.cloudgame.network.ApiUrls;

import app.activityresult.ApplicationHolder;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.JsonUtil;

import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class SingleKeyMappingManager {
    /**
     * Null until a fetch parses successfully or applyMapping creates one; a non-null value is
     * returned by fetchAllMappings without any network call.
     */
    private KeyMappingResponse.AllKeyMappingResponse allMappings;
    /**
     * When true, a fetched response also sets the global ViewUtils.localMouse flag.
     */
    private final boolean localMouseEnabled;
    /**
     * Server id of the user mapping; when empty, uploadMapping POSTs a new mapping instead of
     * PATCHing this one. A successful upload with an id in the reply updates it.
     */
    private String userMappingId;

    // Updates the stored user mapping when its id is known, otherwise creates a new one.
    private void uploadMapping(final RuntimeRequest request, final String body, final boolean useAuto, final KeyMappingController.MappingSaveCallback resultCallback) {
        // The PATCH URL uses this field, not the id inside the uploaded body, so the body may
        // still carry the placeholder id "android".
        if (!TextUtils.isEmpty(this.userMappingId)) {
            new SimpleHttp.PatchRequest<KeyMappingResponse>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mappings/%s", request.gameCode, this.userMappingId)) {
                {
                    requestBody = body;
                    // On failure only a toast is shown, so resultCallback never runs and the
                    // selection is not updated.
                    errorCallback = (code, msg) -> ToastUtils.showToastRes(ResourceIdsPrimary.key_mapping_save_failed);
                    successCallback = keyMappingResponse -> {
                        // A reply without an id keeps the previous userMappingId.
                        if (!TextUtils.isEmpty(keyMappingResponse.id)) {
                            SingleKeyMappingManager.this.userMappingId = keyMappingResponse.id;
                        }
                        if (resultCallback != null) {
                            resultCallback.onSaved(SingleKeyMappingManager.this.allMappings, SingleKeyMappingManager.this.userMappingId);
                        }
                        // useAuto is true only when loadDefaultItems resets to the defaults, so
                        // the toast reads as a reset rather than a save.
                        if (useAuto) {
                            ToastUtils.showToastRes(ResourceIdsPrimary.key_mapping_reset_success);
                        } else {
                            ToastUtils.showToastRes(ResourceIdsPrimary.key_mapping_save_success);
                        }
                    };
                }
            }.send();
        } else {
            // No known user mapping yet, so a new one is created; this branch always shows the
            // save toast, even for a reset.
            new SimpleHttp.PostRequest<KeyMappingResponse>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mappings", request.gameCode)) {
                {
                    requestBody = body;
                    errorCallback = (code, msg) -> ToastUtils.showToastRes(ResourceIdsPrimary.key_mapping_save_failed);
                    successCallback = keyMappingResponse -> {
                        if (!TextUtils.isEmpty(keyMappingResponse.id)) {
                            SingleKeyMappingManager.this.userMappingId = keyMappingResponse.id;
                        }
                        if (resultCallback != null) {
                            resultCallback.onSaved(SingleKeyMappingManager.this.allMappings, SingleKeyMappingManager.this.userMappingId);
                        }
                        ToastUtils.showToastRes(ResourceIdsPrimary.key_mapping_save_success);
                    };
                }
            }.send();
        }
    }

    /**
     * Tells the server which mapping is selected for this screen ratio and input type. A failure
     * is only logged and the local selection is not rolled back.
     */
    private void uploadSelectedId(final KeySelectorView.Status status, final RuntimeRequest request, final String selectedId) {
        new SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mapping_select_upsert", request.gameCode)) {
            {
                this.params.put("ratio", request.getRatio());
                // A null id is sent as an empty string.
                this.params.put("key_mapping_id", selectedId == null ? "" : selectedId);
                String statusName = SingleKeyMappingManager.this.getStatusName(status);
                if (!TextUtils.isEmpty(statusName)) {
                    this.params.put("config", statusName);
                }
                errorCallback = (code, msg) -> Logger.warn("SingleKeyMapping", "save select fail, code:".concat(String.valueOf(code)).concat(" msg:").concat(String.valueOf(msg)));
                this.successCallback = response -> {
                };
            }
        }.send();
    }

    /**
     * Writes mappingItems into the array for the given status and leaves the other input type's
     * array as it was. For example, with a type 1 user mapping that has an id, status KEYBOARD and
     * items [A, B], keyArray becomes [A, B] and joyPadArray is kept; the whole user mapping is
     * then uploaded.
     */
    private void applyMapping(KeySelectorView.Status status, RuntimeRequest request, ArrayList<KeyMappingItem> mappingItems, boolean useAuto, KeyMappingController.MappingSaveCallback resultCallback) {
        if (this.allMappings != null) {
            KeyMappingResponse user = this.allMappings.getUser();
            if (user != null) {
                // A user mapping whose type is not 1 or that has no id is not edited in place; a
                // new mapping is built from it and appended, copying the other input type's array.
                if (user.type != 1 || TextUtils.isEmpty(user.id)) {
                    user = createResponse(status, KeySelectorView.Status.GAME_PAD.equals(status) ? mappingItems : user.cloneJoyPadArray(), KeySelectorView.Status.KEYBOARD.equals(status) ? mappingItems : user.cloneKeyArray());
                    this.allMappings.add(user);
                } else {
                    // Creates the mapping body lazily, taking its flags from the selected or
                    // default mapping.
                    if (user.mMapping == null) {
                        user.mMapping = createMapping(status);
                    }
                    KeyMappingResponse.KeyMapping keyMapping = user.mMapping;
                    ArrayList<KeyMappingItem> joyPadItems = user.mMapping.joyPadArray;
                    if (KeySelectorView.Status.GAME_PAD.equals(status)) {
                        joyPadItems = mappingItems;
                    }
                    keyMapping.joyPadArray = joyPadItems;
                    KeyMappingResponse.KeyMapping keyMapping2 = user.mMapping;
                    ArrayList<KeyMappingItem> keyItems = user.mMapping.keyArray;
                    if (KeySelectorView.Status.KEYBOARD.equals(status)) {
                        keyItems = mappingItems;
                    }
                    keyMapping2.keyArray = keyItems;
                }
                // The lambda needs an effectively final reference, and user may have been
                // reassigned above.
                final KeyMappingResponse savedUser = user;
                // The upload callback receives the cache and the latest userMappingId, and
                // onUserMappingSaved uses them to update the selection before the caller is told.
                uploadMapping(request, JsonUtil.toJson(user), useAuto, (data, selectedId) -> onUserMappingSaved(status, request, savedUser, resultCallback, data, selectedId));
                return;
            }
        }
        // Reached with no cache, or with a cache that has no user mapping. In the second case the
        // new mapping is appended to the cached list.
        if (this.allMappings == null) {
            this.allMappings = new KeyMappingResponse.AllKeyMappingResponse();
        }
        // The other input type starts empty, so saving keyboard items gives a mapping with no
        // gamepad items.
        KeyMappingResponse createResponse = createResponse(status, KeySelectorView.Status.GAME_PAD.equals(status) ? mappingItems : new ArrayList<>(), KeySelectorView.Status.KEYBOARD.equals(status) ? mappingItems : new ArrayList<>());
        this.allMappings.add(createResponse);
        // The new mapping is already in the cache before the upload, so it stays there even if the
        // upload fails.
        uploadMapping(request, JsonUtil.toJson(createResponse), useAuto, (data, selectedId) -> onNewMappingSaved(status, request, createResponse, resultCallback, data, selectedId));
    }

    /**
     * Syncs the local mapping's id with the server id after an upload and then decides whether the
     * selection must change. For example, a new mapping with id "android" saved as server id "123"
     * gets id "123"; if no type 0 mapping exists, "123" is then selected locally and uploaded.
     */
    private void updateSelection(KeySelectorView.Status status, RuntimeRequest request, KeyMappingResponse response, KeyMappingResponse.AllKeyMappingResponse data, String selectedId) {
        if (response == null) {
            return;
        }
        // Null-safe compare, so a null id against a null selectedId counts as unchanged.
        boolean idChanged = !ExtFunctionsKt.equalsNullSafe(response.id, selectedId);
        if (idChanged) {
            response.id = selectedId;
        }
        // With a type 0 mapping present, the selection is left alone unless this mapping was
        // already selected and its id changed; then only the new id is sent to the server.
        if (containsCustomMapping(status, data)) {
            if (idChanged && response.isSelected(status)) {
                uploadSelectedId(status, request, selectedId);
                return;
            }
            return;
        }
        // Without a type 0 mapping, the saved mapping is always made the selection, unless it
        // already is and its id is unchanged.
        if (idChanged || !response.isSelected(status)) {
            selectMapping(status, request, selectedId);
        }
    }

    /**
     * Returns an empty mapping body carrying only the flags of the selected or default mapping for
     * this status, or no flags when the cache is empty.
     */
    private KeyMappingResponse.KeyMapping createMapping(KeySelectorView.Status status) {
        KeyMappingResponse.KeyMapping keyMapping = new KeyMappingResponse.KeyMapping();
        KeyMappingResponse selectedOrDefault = getSelectedOrDefault(status);
        if (selectedOrDefault != null && selectedOrDefault.mMapping != null) {
            keyMapping.mergeFlags(selectedOrDefault.mMapping);
        }
        return keyMapping;
    }

    /**
     * Builds a mapping with placeholder id and name "android"; updateSelection replaces the id
     * with the server's id after upload.
     */
    private KeyMappingResponse createResponse(KeySelectorView.Status status, ArrayList<KeyMappingItem> gamePadMappingArray, ArrayList<KeyMappingItem> keyboardMappingArray) {
        KeyMappingResponse keyMappingResponse = new KeyMappingResponse();
        keyMappingResponse.id = "android";
        keyMappingResponse.name = "android";
        KeyMappingResponse selectedOrDefault = getSelectedOrDefault(status);
        if (selectedOrDefault != null) {
            // Takes the plan of the selected or default mapping so the new mapping uses the same
            // plan.
            keyMappingResponse.plan = selectedOrDefault.plan;
        }
        keyMappingResponse.mMapping = createMapping(status);
        keyMappingResponse.mMapping.joyPadArray = gamePadMappingArray;
        keyMappingResponse.mMapping.keyArray = keyboardMappingArray;
        return keyMappingResponse;
    }

    /**
     * Any status other than KEYBOARD, null included, maps to "gamepad".
     */
    private String getStatusName(KeySelectorView.Status status) {
        return KeySelectorView.Status.KEYBOARD.equals(status) ? "keyboard" : "gamepad";
    }

    /**
     * Returns null when nothing has been cached yet.
     */
    private KeyMappingResponse getSelectedOrDefault(KeySelectorView.Status status) {
        if (this.allMappings != null) {
            return this.allMappings.getSelectedOrDefault(KeySelectorView.Status.KEYBOARD.equals(status));
        }
        return null;
    }

    /**
     * Upload result for an edited or rebuilt user mapping: updates the selection first, then
     * passes the cache and id on to the caller's callback if one was given.
     */
    private void onUserMappingSaved(KeySelectorView.Status status, RuntimeRequest request, KeyMappingResponse savedResponse, KeyMappingController.MappingSaveCallback mappingSaveCallback, KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse, String selectedId) {
        updateSelection(status, request, savedResponse, allKeyMappingResponse, selectedId);
        if (mappingSaveCallback != null) {
            mappingSaveCallback.onSaved(allKeyMappingResponse, selectedId);
        }
    }

    /**
     * Same steps as onUserMappingSaved, for a mapping that had no user mapping before it in the
     * cache.
     */
    private void onNewMappingSaved(KeySelectorView.Status status, RuntimeRequest request, KeyMappingResponse savedResponse, KeyMappingController.MappingSaveCallback mappingSaveCallback, KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse, String selectedId) {
        updateSelection(status, request, savedResponse, allKeyMappingResponse, selectedId);
        if (mappingSaveCallback != null) {
            mappingSaveCallback.onSaved(allKeyMappingResponse, selectedId);
        }
    }

    /**
     * With a type 0 mapping present, the selected-or-user mapping for this status is used;
     * otherwise only the user mapping, and an empty list when there is none.
     */
    private void deliverMappingItems(KeySelectorView.Status status, final KeyMappingController.MappingItemsCallback resultCallback, KeyMappingResponse.AllKeyMappingResponse data) {
        KeyMappingResponse user = null;
        if (data != null) {
            if (containsCustomMapping(status, data)) {
                user = data.getSelectedOrUser(KeySelectorView.Status.KEYBOARD.equals(status));
            } else {
                KeyMappingResponse keyMappingResponse = data.getUser();
                if (keyMappingResponse != null) {
                    user = keyMappingResponse;
                }
            }
        }
        // Returns copies, so edits by the caller do not change the cached arrays.
        resultCallback.onItems(user == null ? new ArrayList<>() : KeySelectorView.Status.KEYBOARD.equals(status) ? user.cloneKeyArray() : user.cloneJoyPadArray());
    }

    /**
     * Returns a copy of the default mapping's items for this status, or an empty list when there
     * is no default. When uploadIfNeed is set, those items are saved as the user mapping with the
     * reset toast.
     */
    public final void loadDefaultItems(KeySelectorView.Status status, RuntimeRequest request, KeyMappingController.MappingItemsCallback resultCallback, boolean uploadIfNeed) {
        ArrayList<KeyMappingItem> cloneKeyArray;
        if (this.allMappings != null) {
            KeyMappingResponse keyMappingResponse = this.allMappings.getDefault();
            if (keyMappingResponse == null) {
                cloneKeyArray = new ArrayList<>();
            } else {
                cloneKeyArray = KeySelectorView.Status.KEYBOARD.equals(status) ? keyMappingResponse.cloneKeyArray() : keyMappingResponse.cloneJoyPadArray();
            }
            resultCallback.onItems(cloneKeyArray);
            // The items are delivered before the upload starts, so the caller does not wait for
            // the network.
            if (uploadIfNeed) {
                applyMapping(status, request, cloneKeyArray, true, null);
                return;
            }
            return;
        }
        // With nothing cached there is nothing to reset from, so no upload is made even if
        // uploadIfNeed is set.
        resultCallback.onItems(new ArrayList<>(0));
    }

    /**
     * Same choice of mapping as deliverMappingItems, but uses only the cache and answers at once,
     * with an empty list when nothing is loaded.
     */
    public final void getMappingItems(KeySelectorView.Status status, KeyMappingController.MappingItemsCallback resultCallback) {
        ArrayList<KeyMappingItem> arrayList = new ArrayList<>();
        if (this.allMappings != null) {
            KeyMappingResponse selectedOrUser = null;
            if (hasCustomMapping(status)) {
                selectedOrUser = this.allMappings.getSelectedOrUser(KeySelectorView.Status.KEYBOARD.equals(status));
            } else {
                KeyMappingResponse keyMappingResponse = this.allMappings.getUser();
                if (keyMappingResponse != null) {
                    selectedOrUser = keyMappingResponse;
                }
            }
            arrayList = selectedOrUser == null ? new ArrayList<>() : KeySelectorView.Status.KEYBOARD.equals(status) ? selectedOrUser.cloneKeyArray() : selectedOrUser.cloneJoyPadArray();
        }
        resultCallback.onItems(arrayList);
    }

    /**
     * Changes the local selection and uploads it; does nothing when nothing is cached.
     */
    public void selectMapping(KeySelectorView.Status status, RuntimeRequest request, String selectedId) {
        if (this.allMappings != null) {
            this.allMappings.setSelectId(selectedId, KeySelectorView.Status.KEYBOARD.equals(status));
            uploadSelectedId(status, request, selectedId);
        }
    }

    /**
     * Saves with useAuto false, so a PATCH shows the save toast rather than the reset toast.
     */
    public final void saveMappingItems(KeySelectorView.Status status, RuntimeRequest request, ArrayList<KeyMappingItem> mappingItems, KeyMappingController.MappingSaveCallback resultCallback) {
        applyMapping(status, request, mappingItems, false, resultCallback);
    }

    /**
     * Loads the cache if needed, then delivers the items for this status.
     */
    public final void fetchItems(final KeySelectorView.Status status, RuntimeRequest request, final KeyMappingController.MappingItemsCallback resultCallback) {
        fetchAllMappings(status, request, allKeyMappingResponse -> deliverMappingItems(status, resultCallback, allKeyMappingResponse));
    }

    /**
     * Answers from the cache if present; otherwise GETs all mappings for the game at the current
     * ratio. The status is only logged.
     */
    public final void fetchAllMappings(KeySelectorView.Status status, RuntimeRequest request, final KeyMappingController.MappingResponseCallback resultCallback) {
        Logger.info("SingleKeyMapping", status);
        if (this.allMappings != null) {
            resultCallback.onMappingLoaded(this.allMappings);
        } else {
            new SimpleHttp.GetRequest<KeyMappingResponse.AllKeyMappingResponse>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mappings_new", request.gameCode)) {
                {
                    this.params.put("ratio", request.getRatio());
                    // On a network error the caller still gets an answer: the current cache, which
                    // may be null.
                    errorCallback = (code, msg) -> resultCallback.onMappingLoaded(SingleKeyMappingManager.this.allMappings);
                    stringCallback = json -> {
                        try {
                            KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse = JsonUtil.fromJson(json, KeyMappingResponse.AllKeyMappingResponse.class);
                            if (allKeyMappingResponse != null) {
                                // Copies the server's local-mouse setting into the global flag
                                // only when this manager allows it.
                                if (SingleKeyMappingManager.this.localMouseEnabled) {
                                    ViewUtils.localMouse = allKeyMappingResponse.isLocalMouse();
                                }
                                // userMappingId is refreshed before the cache is replaced, so the
                                // next save PATCHes the server's user mapping.
                                SingleKeyMappingManager.this.userMappingId = allKeyMappingResponse.getUserKeyMappingId();
                                SingleKeyMappingManager.this.allMappings = allKeyMappingResponse;
                            }
                            // A response that parses to null leaves the cache unchanged; the
                            // callback still runs on the UI thread.
                            CGApp.INSTANCE.runOnUiThreadRunnable(() -> resultCallback.onMappingLoaded(SingleKeyMappingManager.this.allMappings));
                        } catch (Exception e) {
                            // A parse failure also answers with the current cache, so callers are
                            // never left waiting.
                            CGApp.INSTANCE.runOnUiThreadRunnable(() -> resultCallback.onMappingLoaded(SingleKeyMappingManager.this.allMappings));
                            Logger.error(e);
                        }
                    };
                }
            }.send();
        }
    }

    /**
     * Id of the selected-or-user mapping for this status, or null when none is cached.
     */
    public String getSelectedId(KeySelectorView.Status status) {
        KeyMappingResponse selectedResponse = getSelectedResponse(status);
        if (selectedResponse != null) {
            return selectedResponse.id;
        }
        return null;
    }

    /**
     * KEYBOARD looks at the keyboard selection; any other status looks at the gamepad selection.
     */
    public KeyMappingResponse getSelectedResponse(KeySelectorView.Status status) {
        if (this.allMappings != null) {
            return this.allMappings.getSelectedOrUser(KeySelectorView.Status.KEYBOARD.equals(status));
        }
        return null;
    }

    /**
     * Same check as containsCustomMapping, against the current cache.
     */
    public boolean hasCustomMapping(KeySelectorView.Status status) {
        return containsCustomMapping(status, this.allMappings);
    }

    // True when any mapping in the response has type 0.
    public boolean containsCustomMapping(KeySelectorView.Status status, KeyMappingResponse.AllKeyMappingResponse response) {
        // A null response counts as having none; status is not used in the check.
        if (response == null) {
            return false;
        }
        Iterator<KeyMappingResponse> it = response.iterator();
        while (it.hasNext()) {
            KeyMappingResponse next = it.next();
            if (next.type == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null rather than false while nothing is cached, so callers can tell "not loaded"
     * from "disabled".
     */
    public final Boolean isTouchMouseAbsEnabled() {
        if (this.allMappings != null) {
            return this.allMappings.isTouchMouseABSEnable();
        }
        return null;
    }

    /**
     * Starts with no cache and no user mapping id, so the first save before a fetch POSTs a new
     * mapping.
     */
    public SingleKeyMappingManager(boolean isLocalMouseEnabled) {
        this.userMappingId = null;
        this.localMouseEnabled = isLocalMouseEnabled;
    }

    /**
     * Allows the local-mouse flag to be set from fetched data by default.
     */
    public SingleKeyMappingManager() {
        this(true);
    }
}
