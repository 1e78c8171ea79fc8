/*
 * Routes view input events to handlers by source device. Gamepad motion and keys go to
 * GamePadInput in every mode; when the session request asks for gamepad only, every other event is
 * refused by returning false. Otherwise, touch and generic motion go to BackKeyHandler, keyboard
 * keys go to KeyInputHandler, and the remaining keys are handled by key code. setSession must run
 * first so the handlers receive a session.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.InputDeviceHub;

public final class TouchEventRouter {
  private final GamePadInput gamePadInput = new GamePadInput();
  private final BackKeyHandler keyboardInput = new BackKeyHandler();
    private boolean gamePadOnly = false;
  private GameSession gameState = null;

  final void bindView(final View view) {
      keyboardInput.bind(view);
  }

  final void unbindView() {
      keyboardInput.unbind();
  }

  final boolean dispatchMotion(final View view, final MotionEvent event) {
    // Events with no source device are not consumed. Touch motion is never checked for a gamepad,
    // so gamepad-only mode refuses all of it.
    if (event == null || event.getDevice() == null) {
      return false;
    }
    if (gamePadOnly) {
        return false;
    }
    logEvent(event);
    return keyboardInput.handleMotion(gameState, view, event);
  }

  final boolean dispatchGenericMotion(final View view, final MotionEvent event) {
    if (event == null || event.getDevice() == null) {
      return false;
    }
    logEvent(event);
    if (InputDeviceHub.isGamepad(event.getDevice())) {
      return gamePadInput.handle(gameState, event);
    }
      if (gamePadOnly) {
          return false;
      }
        return keyboardInput.handleGenericMotion(gameState, view, event);
  }

  final boolean dispatchKey(final View view, final KeyEvent event) {
    if (event == null || event.getDevice() == null) {
      return false;
    }
    logEvent(event);
    final InputDevice device = event.getDevice();
    if (InputDeviceHub.isGamepad(device)) {
      return gamePadInput.handle(gameState, event);
    }
      if (gamePadOnly) {
          return false;
      }
    // Order matters: a gamepad device never reaches these checks, and keys from a dpad device
    // return false through ignoreUnknown.
    if (InputDeviceHub.isKeyboard(device)) {
      return KeyInputHandler.handleKeyEvent(gameState, event);
    }
    if (InputDeviceHub.isDpad(device)) {
      return ignoreUnknown(event);
    }
    // For keys from other devices, Back goes to BackKeyHandler, up and down are consumed without
    // effect, and everything else returns false.
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_BACK:
        return BackKeyHandler.handleBackKey(gameState, event);
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
        return true;
    }
    return false;
  }

  public final void setSession(final GameSession session) {
    gameState = session;
      // A null request leaves gamePadOnly false.
      gamePadOnly = session.getRequest() != null && session.getRequest().onlyGamePad;
  }

  private boolean ignoreUnknown(final InputEvent event) {
    return false;
  }

  private void logEvent(final InputEvent event) {
  }
}
