/*
 * Binds the live room action bar, whose root is a FrameLayout. There is no inflate here, so
 * callers pass an inflated root to bind. bind looks up the action button, a title, a button, an
 * icon, a cover image, a queue ViewStub, a switch, several text views and a button layout in a
 * fixed order. It throws a NullPointerException naming the first ID it cannot find. The root
 * itself becomes headerLayout, and the constructor maps generic parameter names onto the public
 * field names.
 */
package app.livegame.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveRoomActionButton;

import androidx.viewbinding.ViewBindings;

public final class LiveRoomActionBarBinding {

  public final LiveRoomActionButton actionBtn;
  public final FrameLayout headerLayout;
  public final TextView roomName;
  public final Button backGameBtn;
  public final ImageView fullscreenBtn;
  public final RoundCornerImageView hostGameIcon;
  public final TextView gameName;
  public final ViewStub queueStub;
  public final SwitchButton liveStreamSwitch;
  public final TextView hostGameName;
  public final TextView controlRoomTag;
  public final TextView gamePlayingTag;
  public final TextView gamePlayingLayout;
  public final LinearLayout viewerBtn;

  /**
   * Parameters are stored under different field names: titleView becomes roomName, button becomes
   * backGameBtn, iconView becomes fullscreenBtn, coverView becomes hostGameIcon, subtitleView
   * becomes gameName, and buttonLayout becomes viewerBtn.
   */
  private LiveRoomActionBarBinding(FrameLayout rootView, LiveRoomActionButton actionButton,
                                   FrameLayout frameLayout, TextView titleView, Button button,
                                   ImageView iconView, RoundCornerImageView coverView,
                                   TextView subtitleView, ViewStub viewStub,
                                   SwitchButton switchButton, TextView hostGameName, TextView controlRoomTag,
                                   TextView gamePlayingTag, TextView gamePlayingLayout,
                                   LinearLayout buttonLayout, TextView debugView) {
    this.actionBtn = actionButton;
    this.headerLayout = frameLayout;
    this.roomName = titleView;
    this.backGameBtn = button;
    this.fullscreenBtn = iconView;
    this.hostGameIcon = coverView;
    this.gameName = subtitleView;
    this.queueStub = viewStub;
    this.liveStreamSwitch = switchButton;
    this.hostGameName = hostGameName;
    this.controlRoomTag = controlRoomTag;
    this.gamePlayingTag = gamePlayingTag;
    this.gamePlayingLayout = gamePlayingLayout;
    this.viewerBtn = buttonLayout;
  }

  public static LiveRoomActionBarBinding bind(View rootView) {
    int id;
    missingId: {
      id = LiveGameResIds.action_button;
      LiveRoomActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The header is the root itself, cast rather than searched, because findChildViewById looks
      // only among the root's children. A root that is not a FrameLayout throws ClassCastException
      // here, after the action button lookup and before the rest.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = LiveGameResIds.action_bar_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = LiveGameResIds.action_bar_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = LiveGameResIds.action_bar_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // round_image, nickname and count_text are shared with LiveGameRoomBinding; here they fill
      // coverView, subtitleView and gamePlayingTag.
      id = LiveGameResIds.round_image;
      RoundCornerImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = LiveGameResIds.nickname;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // queueStub refers to the ViewStub itself; calling inflate on a ViewStub replaces it in its
      // parent with the inflated layout.
      id = LiveGameResIds.action_bar_stub;
      ViewStub viewStub = ViewBindings.findChildViewById(rootView, id);
      if (viewStub == null) {
        break missingId;
      }

      id = LiveGameResIds.action_bar_switch;
      SwitchButton switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      // action_bar_text1 and action_bar_text2 fill hostGameName and controlRoomTag; the field
      // names, not the IDs, say what each text shows.
      id = LiveGameResIds.action_bar_text1;
      TextView hostGameName = ViewBindings.findChildViewById(rootView, id);
      if (hostGameName == null) {
        break missingId;
      }

      id = LiveGameResIds.action_bar_text2;
      TextView controlRoomTag = ViewBindings.findChildViewById(rootView, id);
      if (controlRoomTag == null) {
        break missingId;
      }

      id = LiveGameResIds.count_text;
      TextView gamePlayingTag = ViewBindings.findChildViewById(rootView, id);
      if (gamePlayingTag == null) {
        break missingId;
      }

      id = LiveGameResIds.action_bar_text4;
      TextView gamePlayingLayout = ViewBindings.findChildViewById(rootView, id);
      if (gamePlayingLayout == null) {
        break missingId;
      }

      // bottom_layout is taken as a LinearLayout here and stored as viewerBtn, so any LinearLayout
      // subclass under this ID passes the cast.
      id = LiveGameResIds.bottom_layout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = LiveGameResIds.debug_text;
      TextView debugView = ViewBindings.findChildViewById(rootView, id);
      if (debugView == null) {
        break missingId;
      }

      // The cast root is passed both as the rootView argument and as the value for headerLayout.
      return new LiveRoomActionBarBinding(frameLayout, actionButton, frameLayout, titleView, button,
          iconView, coverView, subtitleView, viewStub, switchButton, hostGameName, controlRoomTag, gamePlayingTag,
          gamePlayingLayout, buttonLayout, debugView);
    }
    // The message uses the last ID assigned, so with only action_bar_switch absent the exception
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
