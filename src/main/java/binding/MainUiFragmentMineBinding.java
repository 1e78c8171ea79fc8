/*
 * Holds typed references to the Mine tab's views, found once by id under a ConstraintLayout root.
 * bind looks up fifteen ids into an array in a fixed order and stops with an exception that names
 * the first id it cannot find. It then hands the array to the private constructor, which picks
 * each field by its index. The logo's two views and the settings include are wrapped in their own
 * bindings before that. The ViewStub fields stay as stubs, because binding does not inflate them.
 */
package binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.UnreadTextView;
import com.netease.android.cloudpc.R;

import app.ui.binding2.SettingsBinding;

/**
 * View binding for R.layout.main_ui_fragment_mine (the Mine tab): the top bar, the logo, the scroll
 * body with a stub for each section the tab inflates, the settings rows and the message entry.
 */
public final class MainUiFragmentMineBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View topbarBackground;

  @NonNull
  public final Logo mineLogo;

  @NonNull
  public final View mineBeianInfo;

  @NonNull
  public final NestedScrollView mineUiScroll;

  @NonNull
  public final ViewStub mineTopLoginProfile;

  @NonNull
  public final ViewStub mineTopLogoutProfile;

  @NonNull
  public final ViewStub mineTopLoginFreeTime;

  @NonNull
  public final ViewStub mineUiPayContainer;

  @NonNull
  public final ViewStub mineTopBanner;

  @NonNull
  public final ViewStub mineUiPlayHistory;

  @NonNull
  public final ViewStub mineBottomLoginEntry;

  @NonNull
  public final SettingsBinding mineUiSetting;

  @NonNull
  public final View mineUiMsgEntry;

  @NonNull
  public final UnreadTextView mineUiMsgBadge;

  /** The logo block: its root and the icon that is lifted above the bottom bar. */
  public static final class Logo {
    @NonNull
    public final View root;

    @NonNull
    public final ImageView icon;

    Logo(@NonNull View root, @NonNull ImageView icon) {
      this.root = root;
      this.icon = icon;
    }

    @NonNull
    public View getRoot() {
      return root;
    }
  }

  /**
   * views must be the array that bind builds, where each index matches the id at the same position
   * in its id list. Indexes 1, 2 and 12 are skipped here because the Logo and SettingsBinding
   * passed in already hold those views. Reordering that list means renumbering every index below.
   */
  private MainUiFragmentMineBinding(@NonNull ConstraintLayout root, @NonNull View[] views,
      @NonNull Logo mineLogo, @NonNull SettingsBinding mineUiSetting) {
    this.root = root;
    this.topbarBackground = views[0];
    this.mineLogo = mineLogo;
    this.mineBeianInfo = views[3];
    this.mineUiScroll = (NestedScrollView) views[4];
    this.mineTopLoginProfile = (ViewStub) views[5];
    this.mineTopLogoutProfile = (ViewStub) views[6];
    this.mineTopLoginFreeTime = (ViewStub) views[7];
    this.mineUiPayContainer = (ViewStub) views[8];
    this.mineTopBanner = (ViewStub) views[9];
    this.mineUiPlayHistory = (ViewStub) views[10];
    this.mineBottomLoginEntry = (ViewStub) views[11];
    this.mineUiSetting = mineUiSetting;
    this.mineUiMsgEntry = views[13];
    this.mineUiMsgBadge = (UnreadTextView) views[14];
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /** Every view is required; a missing one names its id. */
  @NonNull
  public static MainUiFragmentMineBinding bind(@NonNull View rootView) {
    // The order of this array ties it to the constructor: position n here becomes views[n] there,
    // so mine_ui_scroll at position 4 ends up as mineUiScroll.
    int[] ids = {R.id.topbar_background, R.id.mine_logo, R.id.mine_logo_icon, R.id.mine_beian_info,
        R.id.mine_ui_scroll, R.id.mine_top_login_profile, R.id.mine_top_logout_profile,
        R.id.mine_top_login_free_time, R.id.mine_ui_pay_container, R.id.mine_top_banner,
        R.id.mine_ui_play_history, R.id.mine_bottom_login_entry, R.id.mine_ui_setting,
        R.id.mine_ui_msg_entry, R.id.mine_ui_msg_badge};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // getResourceName gives the full package:type/name form, so the message names the exact
        // layout id that is absent.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new MainUiFragmentMineBinding((ConstraintLayout) rootView, views,
        new Logo(views[1], (ImageView) views[2]), SettingsBinding.bind(views[12]));
  }
}
