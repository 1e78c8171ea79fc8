/*
 * Contract for finding contacts, fetching detailed user info and binding contact data onto views.
 * Lookups are keyed by user id, YunXin id or account, and each takes an isCache flag. The bind
 * methods take a View and a ViewStateUpdater typed to Contact or FriendInfo. ContactApiDefaults
 * holds static bridges that swap default values in for arguments marked as omitted in a bit mask,
 * then call the matching instance method.
 */
package app.contract;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.db.model.Contact;
import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback;
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback;
import com.netease.android.cloudgame.plugin.export.data.DetailedUserInfo;
import com.netease.android.cloudgame.plugin.export.data.DialogOptions;
import com.netease.android.cloudgame.plugin.export.data.FriendInfo;

import app.res2.PluginBase.BaseApi;

public interface ContactApi extends BaseApi {

  int getBadgeCount(int type, boolean flag);

  int getPriorityForType(int categoryType);

  boolean isVisibleType(int categoryType);

  boolean isSelectable(int categoryType);

  boolean hasPermission(int categoryType);

  @Nullable
  FriendInfo toDetailedContact(DetailedUserInfo info);

  void removeContact(String userId);

  void getDetailedUserInfo(String userId,
      ResponseCallback<DetailedUserInfo> callback,
      ErrorCallback errorCallback);

  void tryRefreshDetailContact(String userId, boolean required);

  /**
   * Convenience overload that passes false for required, which gives the same call as the bridge
   * below with mask bit 2 set.
   */
  default void tryRefreshDetailContact(String userId) {
    tryRefreshDetailContact(userId, false);
  }

  @Nullable
  Contact findContactByUserId(String userId, boolean isCache);

  @Nullable
  Contact findContactByYunXinId(String yunxinId, boolean isCache);

  @Nullable
  FriendInfo findDetailedContactByUserId(String userId, boolean isCache);

  @Nullable
  Contact findContactByAccount(String account, boolean isCache);

  void bindContactAvatar(String userId,
      View view, ViewStateUpdater<Contact> callback);

  void bindContactLabel(String userId, View view, boolean loadAvatar,
      ViewStateUpdater<Contact> callback);

  void bindContactView(String userId, boolean isCache,
      View view, boolean clickable, ViewStateUpdater<Contact> callback);

  void bindDetailedAvatar(String userId,
      View view, boolean loadInfo, ViewStateUpdater<FriendInfo> callback);

  void bindDetailedView(String userId,
      View view, ViewStateUpdater<FriendInfo> callback);

  void bindAvatarViews(String yunxinId,
      View avatarView, View labelView,
      ImageView iconView, ImageView statusView);

  void bindContactStatus(String userId, View view,
      boolean loadAvatar, ViewStateUpdater<Contact> callback);

  void showUserProfile(Activity activity,
      String userId, DialogOptions dialogOptions);

  @Nullable
  Dialog createProfileDialog(Activity activity,
      String userId, DialogOptions dialogOptions);

  @Nullable
  Dialog createContactDialog(Activity activity,
      String userId, DialogOptions dialogOptions);

  /**
   * Each bridge takes the instance, the explicit arguments, a mask and a marker. In the mask, bit
   * 2^i marks the i-th argument after the instance, counting from zero, as omitted. A non-null
   * marker throws UnsupportedOperationException before any instance method runs.
   */
  final class ContactApiDefaults {

    public static Contact findContactByUserId(ContactApi api,
        String userId, boolean isCache, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: findContactByUserId");
      } else {
        // Bit 2 marks isCache, the second argument, as omitted, so the value passed in is ignored.
        // For example, mask 2 with isCache true still calls findContactByUserId(userId, false).
        if ((mask & 2) != 0) {
          isCache = false;
        }

        return api.findContactByUserId(userId, isCache);
      }
    }

    public static Contact findContactByYunXinId(ContactApi api,
        String yunxinId, boolean isCache, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: findContactByYunXinId");
      } else {
        // Same rule as findContactByUserId: mask bit 2 forces isCache to false whatever value was
        // passed.
        if ((mask & 2) != 0) {
          isCache = false;
        }

        return api.findContactByYunXinId(yunxinId, isCache);
      }
    }

    public static FriendInfo findDetailedContactByUserId(ContactApi api,
        String userId, boolean isCache, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: findDetailedContactByUserId");
      } else {
        // Mask bit 2 again forces isCache to false before the FriendInfo lookup is delegated.
        if ((mask & 2) != 0) {
          isCache = false;
        }

        return api.findDetailedContactByUserId(userId, isCache);
      }
    }

    public static void getDetailedUserInfo(ContactApi api,
        String userId, ResponseCallback callback, ErrorCallback errorCallback, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: getDetailedUserInfo");
      } else {
        // Bit 2 drops the success callback and bit 4 drops the error callback. Mask 6 calls
        // getDetailedUserInfo(userId, null, null), while mask 4 keeps only the success callback.
        if ((mask & 2) != 0) {
          callback = null;
        }

        if ((mask & 4) != 0) {
          errorCallback = null;
        }

        api.getDetailedUserInfo(userId, callback, errorCallback);
      }
    }

    public static void tryRefreshDetailContact(ContactApi api, String userId,
        boolean required, int mask, Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: tryRefreshDetailContact");
      } else {
        // Mask bit 2 makes required false, which matches the one-argument default overload.
        if ((mask & 2) != 0) {
          required = false;
        }

        api.tryRefreshDetailContact(userId, required);
      }
    }
  }
}
