/*
 * Optional page lifecycle callbacks whose interface defaults do nothing. PageCallbackDefaults
 * offers matching static no-ops, so implementers override only the events they need.
 */
package app.contract;

import androidx.annotation.NonNull;

public interface PageCallback {

  default void onPageShow() {
  }

  default void onPageHide() {
  }

  default void onPageSelected(@NonNull String pageId) {
  }

  final class PageCallbackDefaults {

    public static void onPageShowDefault(PageCallback callback) {
    }

    public static void onPageSelectedDefault(PageCallback callback, String pageId) {
    }

    public static void onPageHideDefault(PageCallback callback) {
    }
  }
}
