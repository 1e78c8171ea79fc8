/*
 * Shows an HTML text taken from a remote config, with its images, and a button that enters an AI
 * private chat. setHandle fills the text and wires the button. Until it is called, the text is
 * empty and the button has no click action. A click switches the game menu, tries to enter
 * picture-in-picture and, after a delay, starts the chat. The host context for the chat depends on
 * whether picture-in-picture was entered. If the host already shows the chat, nothing is started.
 * Any exception is only logged.
 */
package com.netease.android.cloudgame.gaming.view.menu.pc

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import chat.AiPrivateChatHost
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.core.MenuUtils
import com.netease.android.cloudgame.gaming.view.menu.GameMenu
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.utils.setOnClickAction
import config.LimitedDateConfig
import androidx.core.text.HtmlCompat
import richtext.HtmlTagHandler
import html.TextViewImageGetter
import logging.Logger
import res.LayoutIds
import res.ViewIds
import app.res2.ServiceLocator

class PcAiChatView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * This stays null until setHandle, and the click handler's call on it does nothing while it is
   * null.
   */
  private var handle: GameMenu? = null

  private val contentText: TextView
  private val enterButton: Button

  init {
    inflate(context, LayoutIds.pc_ai_chat_view, this)
    contentText = findViewById<TextView>(ViewIds.pc_ai_chat_content)
    enterButton = findViewById<Button>(ViewIds.pc_ai_chat_enter)
  }

  /**
   * Each call reloads the text and replaces the button's click action.
   */
  fun setHandle(h: GameMenu) {
    handle = h
    loadContent()
    setupEnterButton()
  }

  private fun loadContent() {
    // A missing config key gives an empty string, which leaves the text view blank.
    val rawContent = LimitedDateConfig.getString("aicloudpc", "playing_im_content", "")
    // The getter is bound to contentText, so images from img tags are loaded into this view.
    val imageGetter = TextViewImageGetter(contentText)
    contentText.text = HtmlCompat.fromHtml(
      rawContent,
      0,
      imageGetter,
      HtmlTagHandler()
    )
  }

  private fun setupEnterButton() {
    enterButton.setOnClickAction {
      Logger.info("PcAiChatView", "enter ai chat clicked")
      handle?.switchMenu(8)
      startPipAndChat(it)
    }
  }

  companion object {
    /**
     * It sits in the companion object so it can be called with any view and without an instance of
     * this class.
     */
    fun startPipAndChat(view: View) {
      Logger.info("PcAiChatView", "startPipAndAiPrivateChat")
      // The result is captured now and handed to the delayed step below, which runs on the app
      // handler 500 ms later.
      val enteredPip = MenuUtils.enterPip(view, Point(16, 9))
      val mainHandler = CGApp.getHandler()
      mainHandler.postDelayed({
        startChat(enteredPip)
      }, 500L)
    }

    private fun startChat(enteredPip: Boolean) {
      try {
        // After entering picture-in-picture the game activity hosts the chat
        val ctx = (if (enteredPip) {
          // After picture-in-picture, RuntimeActivity is tried first, then GameActivity. Otherwise
          // the top activity is used. If none is found, the application context is used.
          ActivityTracker.getActivity("com.netease.android.cloudgame.gaming.RuntimeActivity")
            ?: ActivityTracker.getActivity("com.netease.android.cloudgame.gaming.GameActivity")
        } else {
          ActivityTracker.getTopActivity()
        }) ?: CGApp.getApplication()
        Logger.info("PcAiChatView", "startAiPrivateChat ctx=$ctx")
        // This guard keeps a repeated click from opening a second chat on a host that already
        // shows one.
        if (ctx is AiPrivateChatHost && ctx.isInAiPrivateChat()) {
          Logger.info("PcAiChatView", "already in AiPrivateChat")
          return
        }
        val pluginLiveChat = ServiceLocator.getService(IPluginLiveChat::class.java)
        pluginLiveChat.startAiPrivateChat(ctx, "gaming_pc_ai_chat")
      } catch (e: Exception) {
        Logger.error("PcAiChatView", e)
      }
    }
  }
}
