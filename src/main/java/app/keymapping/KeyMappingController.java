/*
 * Routes key-mapping reads, saves, deletes and selection to one of two backends: KeyMappingStore
 * when the session is a cloud PC, otherwise SingleKeyMappingManager. setRuntime must run first,
 * because it fills the shared state (status, runtimeRequest and the cloudPc flag). Until
 * runtimeRequest is set, every operation that needs it returns without calling its callback; only
 * the selection getters and isCloud still answer. Both sources are created on first use and then
 * reused. Saves report per-item edit analytics, which also clears each item's local-change flags,
 * before cloned items are handed to a source.
 */
package app.keymapping;

import app.activityresult.ApplicationHolder;
import app.resources.ResourceIdsPrimary;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.collections.CollectionsKt;

/**
 * Stateful facade; each instance keeps its own status, request and lazily built sources, so
 * callers must reuse the instance that setRuntime was called on.
 */
public final class KeyMappingController {

  /**
   * Receives a flat list of key items for the current keyboard or gamepad status.
   */
  public interface MappingItemsCallback {
    void onItems(ArrayList<KeyMappingItem> items);
  }

  /**
   * Receives a whole mapping list; it can be empty, and from the cloud delete path it can be null.
   */
  public interface MappingResponseCallback {
    void onMappingLoaded(KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse);
  }

  /**
   * Receives the updated mapping list together with the id the save ended up with.
   */
  public interface MappingSaveCallback {
    void onSaved(KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse, String selectedId);
  }

  /**
   * Drops the user's own mapping by reference identity (not equals) so it isn't added twice, and
   * keeps only type 0 mappings. It returns a boxed Boolean because the Kotlin filterTo predicate
   * expects an object.
   */
  private static Boolean shouldInclude(KeyMappingResponse user, KeyMappingResponse candidate) {
    return user != candidate && candidate.type == 0;
  }

  /**
   * Builds a fresh list and always calls the callback, with an empty list for null or empty input.
   * The user entry is changed in place: it gets the localized user label and customDefault before
   * it goes first. Example: input [A type 0, U user, B type 1] gives [U, A].
   */
  private void buildDisplayList(MappingResponseCallback mappingResponseCallback, KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse) {
    KeyMappingResponse.AllKeyMappingResponse displayList = new KeyMappingResponse.AllKeyMappingResponse();
    if (allKeyMappingResponse != null && !allKeyMappingResponse.isEmpty()) {
      KeyMappingResponse user = allKeyMappingResponse.getUser();
      if (user != null) {
        user.display = CGApp.INSTANCE.getResources().getString(ResourceIdsPrimary.KEY_MAPPING_USER_NAME);
        user.customDefault = true;
        displayList.add(user);
      }
      // The user's own mapping comes first, then the other type 0 mappings
      CollectionsKt.filterTo(allKeyMappingResponse, displayList, keyMappingResponse -> shouldInclude(user, keyMappingResponse));
    }
    mappingResponseCallback.onMappingLoaded(displayList);
  }

  /**
   * Only the non-cloud branch of fetchDisplayList uses this adapter, so remote lists are reshaped
   * while cloud lists pass through unchanged.
   */
  private void remoteSource(MappingResponseCallback mappingResponseCallback, KeyMappingResponse.AllKeyMappingResponse allKeyMappingResponse) {
    buildDisplayList(mappingResponseCallback, allKeyMappingResponse);
  }

  /**
   * Sends analytics for edits flagged on the items, then clears every item's local state so a
   * later save won't report the same edits again. A null or empty list returns before anything,
   * including the reset.
   */
  private void reportLocalChanges(ArrayList<KeyMappingItem> items) {
    if (items == null || items.isEmpty()) {
      return;
    }
    // One map is reused for each report, so every branch clears it before filling it.
    HashMap<String, Object> params = new HashMap<>(2);
    boolean nameEdited = false;
    int modifyCount = 0;
    for (KeyMappingItem keyMappingItem : items) {
      int itemType = keyMappingItem.type();
      // A renamed key or pad button only sets a flag; at most one key_name_edit event goes out,
      // however many names changed.
      if ((itemType == InputViewUtils.TYPE_KEY || itemType == InputViewUtils.TYPE_PAD_BUTTON) && keyMappingItem.isLocalStateModifyName()) {
        nameEdited = true;
      }
      if (keyMappingItem.isLocalStateAdd() || keyMappingItem.isLocalStateModifyState()) {
        // The joystick test runs before the type tests, so a joystick item is reported as
        // set_rocker whatever its type value is.
        if (InputViewUtils.isJoystickKey(keyMappingItem)) {
          params.clear();
          params.put("state", keyMappingItem.isLocalStateAdd() ? "add" : "modify_type");
          params.put("type", keyMappingItem.isLeftHalfScreen() ? "left" : keyMappingItem.isRightHalfScreen() ? "right" : "regular");
          ApplicationHolder.getReportService().report("set_rocker", params);
        } else if (itemType == InputViewUtils.TYPE_COMBINE) {
          params.clear();
          params.put("state", keyMappingItem.isLocalStateAdd() ? "add" : "modify_type");
          params.put("type", keyMappingItem.isSendInOrder() ? "order" : "sametime");
          ApplicationHolder.getReportService().report("set_combine_key", params);
        } else if (itemType == InputViewUtils.TYPE_KEY_WHEEL && keyMappingItem.isLocalStateAdd()) {
          modifyCount++;
        }
      }
    }
    if (nameEdited) {
      ApplicationHolder.getReportService().report("key_name_edit", null);
    }
    if (modifyCount > 0) {
      params.clear();
      params.put("count", Integer.valueOf(modifyCount));
      ApplicationHolder.getReportService().report("add_roulette", params);
    }
    for (KeyMappingItem keyMappingItem : items) {
      keyMappingItem.resetLocalState();
    }
  }

  /**
   * Created on first call and reused afterwards, so its cached mapping lists outlive individual
   * fetches.
   */
  public final KeyMappingStore getLocalSource() {
    if (this.localSource == null) {
      this.localSource = new KeyMappingStore();
    }
    return this.localSource;
  }

  /**
   * Lazily created like the local source; it serves every non-cloud session.
   */
  public final SingleKeyMappingManager getRemoteSource() {
    if (this.remoteSource == null) {
      this.remoteSource = new SingleKeyMappingManager();
    }
    return this.remoteSource;
  }

  private KeyMappingStore localSource;

  private SingleKeyMappingManager remoteSource;

  /**
   * Taken from the game session in setRuntime; while null, most public operations return early.
   */
  private RuntimeRequest runtimeRequest;

  /**
   * Fixed in setRuntime; it decides which source each call goes to.
   */
  private boolean cloudPc = false;

  /**
   * Stays IDLE until setRuntime runs.
   */
  private KeySelectorView.Status status = KeySelectorView.Status.IDLE;

  /**
   * Always saves through the local source with the success toast, even for a non-cloud session.
   */
  public final void saveMappingByName(String mappingId, String name, ArrayList<KeyMappingItem> items, MappingSaveCallback mappingSaveCallback) {
    if (this.runtimeRequest == null) {
      return;
    }
    // Runs before cloneArray, so the clones that get saved already have their local-change flags
    // reset.
    reportLocalChanges(items);
    getLocalSource().saveMapping(this.status, this.runtimeRequest, mappingId, name, KeyMappingResponse.cloneArray(items), mappingSaveCallback, true);
  }

  /**
   * The remote counterpart of saveMappingByName; it reports changes the same way but doesn't pass
   * a mapping id or name.
   */
  public final void saveMappingList(ArrayList<KeyMappingItem> items, MappingSaveCallback mappingSaveCallback) {
    if (this.runtimeRequest == null) {
      return;
    }
    reportLocalChanges(items);
    getRemoteSource().saveMappingItems(this.status, this.runtimeRequest, KeyMappingResponse.cloneArray(items), mappingSaveCallback);
  }

  /**
   * Acts only for cloud sessions. It deletes the currently selected id, then clears the selection
   * right after the request is issued rather than from the delete callback.
   */
  public final void delete(MappingResponseCallback mappingResponseCallback) {
    if (this.runtimeRequest == null) {
      return;
    }
    if (this.cloudPc) {
      getLocalSource().delete(this.status, this.runtimeRequest, getSelectedId(), mappingResponseCallback);
      updateSelectedId("");
    }
  }

  public final void fetchMappings(MappingItemsCallback mappingItemsCallback) {
    // Cleared before the runtime check, so the dirty flag is reset even when nothing is fetched.
    ViewUtils.mappingDirty = false;
    if (this.runtimeRequest == null) {
      return;
    }
    if (this.cloudPc) {
      getLocalSource().fetchSelectedKeys(this.status, this.runtimeRequest, mappingItemsCallback);
    } else {
      getRemoteSource().fetchItems(this.status, this.runtimeRequest, mappingItemsCallback);
    }
  }

  /**
   * Uses the status it is given rather than the stored one. Cloud lists are returned as cached or
   * fetched; remote lists are rebuilt with the user mapping first.
   */
  public final void fetchDisplayList(KeySelectorView.Status status, MappingResponseCallback mappingResponseCallback) {
    if (this.runtimeRequest == null) {
      return;
    }
    if (this.cloudPc) {
      getLocalSource().fetchAllMappings(status, this.runtimeRequest, mappingResponseCallback);
    } else {
      getRemoteSource().fetchAllMappings(status, this.runtimeRequest, allKeyMappingResponse -> remoteSource(mappingResponseCallback, allKeyMappingResponse));
    }
  }

  public final void fetchDefaultList(MappingResponseCallback mappingResponseCallback) {
    fetchDisplayList(this.status, mappingResponseCallback);
  }

  public final String getSelectedId() {
    // Can be null, for example when the local store has no cached list for the current status.
    return this.cloudPc ? getLocalSource().getSelectedId(this.status) : getRemoteSource().getSelectedId(this.status);
  }

  public final int getSelectedType() {
    KeyMappingResponse selectedResponse = this.cloudPc ? getLocalSource().getSelectedResponse(this.status) : getRemoteSource().getSelectedResponse(this.status);
    // -1 signals that no selected mapping is known.
    if (selectedResponse == null) {
      return -1;
    }
    return selectedResponse.type;
  }

  /**
   * Cloud sessions always report true; otherwise the answer depends on whether the remote source
   * has a custom mapping for the current status.
   */
  public final boolean isSelectedAvailable() {
    if (this.cloudPc) {
      return true;
    }
    return getRemoteSource().hasCustomMapping(this.status);
  }

  public final boolean isCloud() {
    return this.cloudPc;
  }

  /**
   * Unlike saveMappingByName, this takes an explicit status, skips analytics and suppresses the
   * success toast.
   */
  public void saveLocalMapping(KeySelectorView.Status st, String mappingId, String name, ArrayList<KeyMappingItem> items, MappingSaveCallback mappingSaveCallback) {
    if (this.runtimeRequest == null) {
      return;
    }
    getLocalSource().saveMapping(st, this.runtimeRequest, mappingId, name, KeyMappingResponse.cloneArray(items), mappingSaveCallback, false);
  }

  public final void loadKeys(MappingItemsCallback mappingItemsCallback) {
    loadKeysWith(mappingItemsCallback, true);
  }

  /**
   * uploadIfNeed is forwarded only to the remote source; the cloud path ignores it.
   */
  public final void loadKeysWith(MappingItemsCallback mappingItemsCallback, boolean uploadIfNeed) {
    if (this.runtimeRequest == null) {
      return;
    }
    if (this.cloudPc) {
      getLocalSource().fetchSelectedKeys(this.status, this.runtimeRequest, mappingItemsCallback);
    } else {
      getRemoteSource().loadDefaultItems(this.status, this.runtimeRequest, mappingItemsCallback, uploadIfNeed);
    }
  }

  /**
   * The remote branch reads through getMappingItems, which takes no runtime request.
   */
  public final void loadKeysFromRemote(MappingItemsCallback mappingItemsCallback) {
    if (this.runtimeRequest == null) {
      return;
    }
    if (this.cloudPc) {
      getLocalSource().fetchSelectedKeys(this.status, this.runtimeRequest, mappingItemsCallback);
    } else {
      getRemoteSource().getMappingItems(this.status, mappingItemsCallback);
    }
  }

  public final void setRuntime(KeySelectorView.Status status, GameSession gameSession) {
    this.status = status;
    this.runtimeRequest = gameSession.getRequest();
    // The request is read twice; a null request leaves cloudPc false and runtimeRequest null,
    // which turns the guarded operations into no-ops.
    this.cloudPc = gameSession.getRequest() != null && gameSession.getRequest().isCloudPc();
  }

  public final void updateSelectedId(String selectedId) {
    if (this.runtimeRequest == null) {
      return;
    }
    // The comparison is null-safe, and an unchanged id sends nothing. The local store further
    // ignores the change when it has no cached list for the status.
    if (!ExtFunctionsKt.equalsNullSafe(selectedId, getSelectedId())) {
      if (this.cloudPc) {
        getLocalSource().setSelectedId(this.status, this.runtimeRequest, selectedId);
      } else {
        getRemoteSource().selectMapping(this.status, this.runtimeRequest, selectedId);
      }
    }
  }
}
