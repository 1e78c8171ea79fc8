/*
 * A scroll view holds the PC game menu's setting sections and feeds them the server's
 * common-setting response. bindHandle should come before updateSettings and onMenuItemChecked,
 * because they treat a null menu handle as a menu that is not limited. The hangup layout is shown
 * only when three things hold: the hangup switch is checked, canHangup from the last response is
 * true, and the menu is not limited. Both updateSettings and onMenuItemChecked apply that rule.
 * The advanced section is hidden for limited menus and in AI cloud PC mode.
 */
package com.netease.android.cloudgame.gaming.view.menu.pc

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ScrollView
import com.netease.android.cloudgame.gaming.core.GameRuntimeManager
import com.netease.android.cloudgame.gaming.core.QualitySettings
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse
import com.netease.android.cloudgame.gaming.view.menu.GameMenu
import com.netease.android.cloudgame.gaming.view.menu.MenuKeyBoardMouseMode
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import databinding.PcMenuCommonViewBinding
import event.MenuSwitchEvent
import logging.Logger

class PcMenuCommonView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

  private val binding = PcMenuCommonViewBinding.inflate(LayoutInflater.from(context), this)
  private var menuHandle: GameMenu? = null
  /**
   * This stays false until a response with a non-null game arrives, so the hangup layout stays
   * hidden before then.
   */
  private var canHangup = false
  /**
   * The runtime is looked up once, from the view's context, when the view is constructed.
   */
  private val runtimeManager = GameRuntimeManager.getRuntime(context)

  fun bindHandle(handle: GameMenu) {
    menuHandle = handle
    binding.keyboardMouseSetting.setHandle(handle)
    // Nothing in bindHandle makes the advanced section visible again once it is hidden.
    if (handle.isLimitedMenu()) {
      binding.advancedSetting.visibility = GONE
    }
  }

  /**
   * Passing false only shows the hangup switch. It does not restore the advanced section or the
   * hangup layout, which only updateSettings or onMenuItemChecked can show again.
   */
  fun updateLayoutForMode(isAiCloudPc: Boolean) {
    if (isAiCloudPc) {
      binding.advancedSetting.visibility = GONE
    }
    binding.hangupSwitch.visibility = if (isAiCloudPc) GONE else VISIBLE
    if (isAiCloudPc) {
      binding.hangupLayout.visibility = GONE
    }
  }

  fun updateSettings(response: CommonSettingResponse) {
    binding.displaySetting.update(response)
    binding.soundSetting.update(response)
    binding.hangupSwitch.update(response)
    binding.advancedSetting.update(response)
    binding.networkSetting.update(response)
    binding.controlSetting.update(response)
    binding.keyboardMouseSetting.applySetting(response)

    // When game is null, canHangup and the hangup layout keep their previous state.
    val gameParams = response.game
    if (gameParams != null) {
      canHangup = gameParams.canHangup
      // For example, with the switch checked, canHangup true and the menu not limited, the layout
      // is VISIBLE. The same case with a limited menu gives GONE.
      binding.hangupLayout.visibility = if (binding.hangupSwitch.isChecked() && canHangup) {
        if (menuHandle?.isLimitedMenu() == true) GONE else VISIBLE
      } else GONE
    }

    // This check runs after every section update, so a limited menu always leaves this method with
    // the advanced section hidden.
    if (menuHandle?.isLimitedMenu() == true) {
      binding.advancedSetting.visibility = GONE
    }
  }

  fun updateKeyboardMouse(mode: MenuKeyBoardMouseMode.ModeChangedEvent) {
    binding.keyboardMouseSetting.update()
  }

  fun onMenuItemChecked(item: MenuSwitchEvent) {
    val type = item.type
    val checked = item.isChecked()
    Logger.infoFormat("MenuHandler", "type %d, checked %s, canHangup %s", type, checked, canHangup)
    // Only events of type 3 affect the hangup layout, with the same three conditions used in
    // updateSettings.
    if (type == 3) {
      binding.hangupLayout.visibility = if (checked && canHangup && menuHandle?.isLimitedMenu() != true) VISIBLE else GONE
    }
  }

  fun applyQualitySetting(settings: UserInfoResponse) {
    // Without a runtime request, or one that has no quality, nothing is changed.
    val request = runtimeManager.getRuntimeRequest() ?: return
    val restored = request.quality ?: return
    // Only fill in the request's quality when none is stored yet
    if (TextUtils.isEmpty(QualitySettings.getQuality("", true, false))) {
      QualitySettings.setQuality(restored, true, false)
    }
  }
}
