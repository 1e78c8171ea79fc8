/*
 * Caches the keyboard and gamepad mapping lists of the current game, filling each from a single
 * GET the first time it is needed and serving later reads from memory. Saves build a new
 * KeyMappingResponse, then either PATCH the target mapping or POST a new one, and merge the server
 * result back into the cache. Deletes and selection changes update the cache after, or together
 * with, a request to the same per-game endpoints. The methods that read the cache (finding a
 * mapping to save over, reading or setting the selection) see nothing until fetchAllMappings has
 * succeeded for that status.
 */
package app.keymapping;

import android.text.TextUtils;
import com.netease.android.cloudgame.network.ApiUrls;

import app.activityresult.ApplicationHolder;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.JsonUtil;

import logging.Logger;

import java.util.ArrayList;

/**
 * Package-private; KeyMappingController is the caller shown.
 */
final class KeyMappingStore {
  /**
   * Null until a fetch for KEYBOARD succeeds; a failed fetch leaves it null, so the next request
   * retries.
   */
  private KeyMappingResponse.AllKeyMappingResponse keyboardMapping;

  /**
   * Filled by a fetch for any non-KEYBOARD status, but read from cache only when the status is
   * GAME_PAD.
   */
  private KeyMappingResponse.AllKeyMappingResponse gamepadMapping;

  /**
   * Every status other than KEYBOARD, IDLE included, maps to "gamepad".
   */
  private String keyLabel(KeySelectorView.Status status) {
    if (KeySelectorView.Status.KEYBOARD.equals(status)) {
      return "keyboard";
    }
    return "gamepad";
  }

  /**
   * Returns null when no list is cached for the status; otherwise it returns whatever
   * getByIdOrDefault yields for the id.
   */
  private KeyMappingResponse findMapping(String mappingId, KeySelectorView.Status status) {
    KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse;
    if (KeySelectorView.Status.KEYBOARD.equals(status)) {
      allKeyMappingResponse = this.keyboardMapping;
    } else {
      allKeyMappingResponse = this.gamepadMapping;
    }
    if (allKeyMappingResponse != null) {
      return allKeyMappingResponse.getByIdOrDefault(mappingId);
    }
    return null;
  }

  /**
   * Code and message are ignored; every save failure shows the same toast and the save callback is
   * never called.
   */
  private static void showError(int code, String msg) {
    ToastUtils.showToastRes(ResourceIdsPrimary.KEY_MAPPING_SAVE_FAIL);
  }

  private void applyResponse(KeyMappingResponse keyMappingResponse, String requestId, KeySelectorView.Status status, KeyMappingController.MappingSaveCallback mappingSaveCallback, boolean showToast, KeyMappingResponse result) {
    // A blank server id falls back to the request id, which is empty after a POST.
    keyMappingResponse.id = TextUtils.isEmpty(result.id) ? requestId : result.id;
    // The plan is cleared only on the cached copy; the request body was serialized earlier, so a
    // POST still sent the plan it had.
    keyMappingResponse.plan = null;
    if (KeySelectorView.Status.KEYBOARD.equals(status)) {
      KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse = this.keyboardMapping;
      if (allKeyMappingResponse != null) {
        allKeyMappingResponse.patch(keyMappingResponse);
      }
      // Called even when the cache is null, in which case the callback gets a null list.
      mappingSaveCallback.onSaved(this.keyboardMapping, keyMappingResponse.id);
    } else if (KeySelectorView.Status.GAME_PAD.equals(status)) {
      KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse = this.gamepadMapping;
      if (allKeyMappingResponse != null) {
        allKeyMappingResponse.patch(keyMappingResponse);
      }
      mappingSaveCallback.onSaved(this.gamepadMapping, keyMappingResponse.id);
    }
    // The toast follows the callback. A status other than KEYBOARD or GAME_PAD gets the toast but
    // no callback and no cache update.
    if (showToast) {
      ToastUtils.showToastRes(ResourceIdsPrimary.KEY_MAPPING_SAVE_SUCCESS);
    }
  }

  private static void notifySelectedKeys(KeySelectorView.Status status, KeyMappingController.MappingItemsCallback mappingItemsCallback, KeyMappingResponse.AllKeyMappingResponse dataWrapper) {
    ArrayList<KeyMappingItem> items;
    // A null list yields an empty item list, so the callback always runs.
    if (dataWrapper == null) {
      items = new ArrayList<>();
    } else {
      items = dataWrapper.getSelectedKeys(KeySelectorView.Status.KEYBOARD.equals(status));
    }
    mappingItemsCallback.onItems(items);
  }

  /**
   * Sends the selection as an upsert with the ratio, the id (null sent as "") and the config
   * label. The outcome is only logged, so the local selection is not rolled back on failure.
   */
  private void uploadSelect(KeySelectorView.Status status, RuntimeRequest runtimeRequest, String mappingId) {
    new SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mapping_select_upsert", runtimeRequest.gameCode)) {
      {
        this.params.put("ratio", runtimeRequest.getRatio());
        this.params.put("key_mapping_id", mappingId == null ? "" : mappingId);
        String config = keyLabel(status);
        if (!TextUtils.isEmpty(config)) {
          this.params.put("config", config);
        }
        this.errorCallback = (code, msg) -> onSelectFail(code, msg);
        this.successCallback = response -> onSelectSuccess(response);
      }

      private static void onSelectFail(int code, String msg) {
        Logger.w("MultiKeyMapping", "save select fail, code:" + code + " msg:" + msg);
      }

      private static void onSelectSuccess(SimpleHttp.Response response) {
      }
    }.send();
  }

  public KeyMappingStore() {
  }

  /**
   * An empty id shows the failure toast without a request. After a successful DELETE, the id is
   * removed from the cached list and the callback gets that list, or null if none was cached; on
   * failure only the toast appears.
   */
  public final void delete(KeySelectorView.Status status, RuntimeRequest runtimeRequest, String mappingId, KeyMappingController.MappingResponseCallback mappingResponseCallback) {
    if (TextUtils.isEmpty(mappingId)) {
      ToastUtils.showToastRes(ResourceIdsPrimary.KEY_MAPPING_DELETE_FAIL);
      return;
    }
    new SimpleHttp.DeleteRequest<SimpleHttp.Response>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mappings/%s", runtimeRequest.gameCode, mappingId)) {
      private static void onDeleteFail(int code, String msg) {
        ToastUtils.showToastRes(ResourceIdsPrimary.KEY_MAPPING_DELETE_FAIL);
      }

      private void onDeleteSuccess(KeySelectorView.Status keyStatus, String mappingId, KeyMappingController.MappingResponseCallback mappingResponseCallback, SimpleHttp.Response response) {
        KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse;
        if (KeySelectorView.Status.KEYBOARD.equals(keyStatus)) {
          allKeyMappingResponse = KeyMappingStore.this.keyboardMapping;
        } else {
          allKeyMappingResponse = KeyMappingStore.this.gamepadMapping;
        }
        if (allKeyMappingResponse != null) {
          allKeyMappingResponse.delete(mappingId);
        }
        mappingResponseCallback.onMappingLoaded(allKeyMappingResponse);
      }

      {
        this.errorCallback = (code, msg) -> onDeleteFail(code, msg);
        this.successCallback = response -> onDeleteSuccess(status, mappingId, mappingResponseCallback, response);
      }
    }.send();
  }

  /**
   * The new mapping copies flags from the found mapping and puts the items in the list that
   * matches the status, leaving the other empty. For example, KEYBOARD with 5 items sends keyArray
   * of 5 and an empty joyPadArray. Any status other than KEYBOARD or GAME_PAD sends both lists
   * empty.
   */
  public final void saveMapping(KeySelectorView.Status status, RuntimeRequest runtimeRequest, String mappingId, String name, ArrayList<KeyMappingItem> items, KeyMappingController.MappingSaveCallback mappingSaveCallback, boolean showToast) {
    KeyMappingResponse found = findMapping(mappingId, status);
    // A PATCH goes to mappingId only when the found mapping is type 1 or none is found; otherwise patchId
    // is empty and a new mapping is POSTed. For example, with mappingId "abc": type 1 gives PATCH
    // .../key_mappings/abc, type 0 gives a POST, and not found gives PATCH .../abc.
    String patchId = (found == null || found.type == 1) ? mappingId : "";
    KeyMappingResponse keyMappingResponse = new KeyMappingResponse();
    keyMappingResponse.name = name;
    KeyMappingResponse.KeyMapping keyMapping = new KeyMappingResponse.KeyMapping();
    if (found != null) {
      KeyMappingResponse.KeyMapping foundMapping = found.mMapping;
      if (foundMapping != null) {
        keyMapping.mergeFlags(foundMapping);
      }
    }
    keyMappingResponse.mMapping = keyMapping;
    // The items are copied into new lists, so later changes to the caller's list don't reach the
    // body.
    keyMapping.joyPadArray = KeySelectorView.Status.GAME_PAD.equals(status) && items != null ? new ArrayList<>(items) : new ArrayList<>();
    keyMappingResponse.mMapping.keyArray = KeySelectorView.Status.KEYBOARD.equals(status) && items != null ? new ArrayList<>(items) : new ArrayList<>();
    keyMappingResponse.mCover = false;
    keyMappingResponse.mConfig = keyLabel(status);
    // A POST that replaces an existing mapping carries over that mapping's plan.
    if (TextUtils.isEmpty(patchId) && found != null) {
      keyMappingResponse.plan = found.plan;
    }
    // Serialized once here, before the request exists, so later changes to keyMappingResponse in
    // applyResponse don't alter what is sent.
    String json = JsonUtil.toJson(keyMappingResponse);
    Logger.log(keyMappingResponse.mConfig, keyMappingResponse.mCover);
    SimpleHttp.ErrorCallback onError = (code, msg) -> showError(code, msg);
    // Both callbacks are built once and shared by either request kind; onSuccess captures patchId,
    // which is empty for a POST.
    SimpleHttp.ResponseCallback<KeyMappingResponse> onSuccess = result -> applyResponse(keyMappingResponse, patchId, status, mappingSaveCallback, showToast, result);
    if (TextUtils.isEmpty(patchId)) {
      new SimpleHttp.PostRequest<KeyMappingResponse>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mappings", runtimeRequest.gameCode)) {
        {
          this.requestBody = json;
          this.errorCallback = onError;
          this.successCallback = onSuccess;
        }
      }.send();
    } else {
      new SimpleHttp.PatchRequest<KeyMappingResponse>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mappings/%s", runtimeRequest.gameCode, patchId)) {
        {
          this.requestBody = json;
          this.errorCallback = onError;
          this.successCallback = onSuccess;
        }
      }.send();
    }
  }

  /**
   * Reuses the cached or fetched list and extracts the selected keys for keyboard or gamepad; a
   * failed fetch ends as an empty item list.
   */
  public final void fetchSelectedKeys(KeySelectorView.Status status, RuntimeRequest runtimeRequest, KeyMappingController.MappingItemsCallback mappingItemsCallback) {
    fetchAllMappings(status, runtimeRequest, dataWrapper -> notifySelectedKeys(status, mappingItemsCallback, dataWrapper));
  }

  /**
   * A cached list is returned synchronously without a request. Otherwise the GET result is sorted,
   * cached under the status and returned; a failure returns a new empty list that is not cached.
   */
  public final void fetchAllMappings(KeySelectorView.Status status, RuntimeRequest runtimeRequest, KeyMappingController.MappingResponseCallback mappingResponseCallback) {
    KeyMappingResponse.AllKeyMappingResponse gamepadMappings;
    KeyMappingResponse.AllKeyMappingResponse keyboardMappings;
    // Assigning inside the condition lets the cache be read and null-checked in one step.
    if (KeySelectorView.Status.KEYBOARD.equals(status) && (keyboardMappings = this.keyboardMapping) != null) {
      mappingResponseCallback.onMappingLoaded(keyboardMappings);
      return;
    }
    if (KeySelectorView.Status.GAME_PAD.equals(status) && (gamepadMappings = this.gamepadMapping) != null) {
      mappingResponseCallback.onMappingLoaded(gamepadMappings);
      return;
    }
    new SimpleHttp.GetRequest<KeyMappingResponse.AllKeyMappingResponse>(ApiUrls.current.baseUrl + String.format("/api/v2/users/@me/games/%s/key_mappings_new", runtimeRequest.gameCode)) {
      private static void onFetchFail(KeyMappingController.MappingResponseCallback mappingResponseCallback, int code, String msg) {
        mappingResponseCallback.onMappingLoaded(new KeyMappingResponse.AllKeyMappingResponse());
      }

      private void onFetchSuccess(KeySelectorView.Status status, KeyMappingController.MappingResponseCallback mappingResponseCallback, KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse) {
        // Sorted once here, before caching, so cached reads return the list already ordered.
        allKeyMappingResponse.sortForDisplay();
        if (KeySelectorView.Status.KEYBOARD.equals(status)) {
          KeyMappingStore.this.keyboardMapping = allKeyMappingResponse;
        } else {
          KeyMappingStore.this.gamepadMapping = allKeyMappingResponse;
        }
        mappingResponseCallback.onMappingLoaded(allKeyMappingResponse);
      }

      {
        this.params.put("ratio", runtimeRequest.getRatio());
        this.params.put("config", keyLabel(status));
        this.errorCallback = (code, msg) -> onFetchFail(mappingResponseCallback, code, msg);
        this.successCallback = response -> onFetchSuccess(status, mappingResponseCallback, response);
      }
    }.send();
  }

  /**
   * Null when no list is cached for the status, or when no selected mapping resolves.
   */
  public String getSelectedId(KeySelectorView.Status status) {
    KeyMappingResponse selected = getSelectedResponse(status);
    if (selected != null) {
      return selected.id;
    }
    return null;
  }

  public KeyMappingResponse getSelectedResponse(KeySelectorView.Status status) {
    KeyMappingResponse.AllKeyMappingResponse gamepadMappings;
    KeyMappingResponse.AllKeyMappingResponse keyboardMappings;
    if (KeySelectorView.Status.KEYBOARD.equals(status) && (keyboardMappings = this.keyboardMapping) != null) {
      // getSelectedOrUser is told whether the list is the keyboard one, as with setSelectId.
      return keyboardMappings.getSelectedOrUser(true);
    }
    if (KeySelectorView.Status.GAME_PAD.equals(status) && (gamepadMappings = this.gamepadMapping) != null) {
      return gamepadMappings.getSelectedOrUser(false);
    }
    return null;
  }

  /**
   * Updates the cached selection first and then uploads it. Nothing happens, not even the upload,
   * when no list is cached for the status or the status is neither KEYBOARD nor GAME_PAD.
   */
  public void setSelectedId(KeySelectorView.Status status, RuntimeRequest runtimeRequest, String id) {
    KeyMappingResponse.AllKeyMappingResponse gamepadMappings;
    KeyMappingResponse.AllKeyMappingResponse keyboardMappings;
    boolean isKeyboard = KeySelectorView.Status.KEYBOARD.equals(status);
    if (isKeyboard && (keyboardMappings = this.keyboardMapping) != null) {
      keyboardMappings.setSelectId(id, isKeyboard);
      uploadSelect(status, runtimeRequest, id);
    } else {
      if (!KeySelectorView.Status.GAME_PAD.equals(status) || (gamepadMappings = this.gamepadMapping) == null) {
        return;
      }
      gamepadMappings.setSelectId(id, false);
      uploadSelect(status, runtimeRequest, id);
    }
  }
}
