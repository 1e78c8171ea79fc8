/*
 * Tracks input devices in two ways. One is a summary of which kinds (gamepad, keyboard, mouse,
 * remote) are present, rebuilt from every device the system lists; the other is a registry of
 * gamepads keyed by id. register installs an InputManager listener. Each callback rebuilds and
 * reports the summary, replaces the held one and posts it on the global bus when it differs, and
 * then updates the registry, which posts a DeviceChangedEvent for each gamepad attached or
 * detached. The registry writes hasGamepad into the summary the hub currently holds, and its
 * events carry that same object.
 */
package com.netease.android.cloudgame.gaming.core;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.InputDevice;

import com.netease.android.cloudgame.event.EventBuses;

import java.lang.reflect.Field;

import logging.Logger;

import app.activityresult.ApplicationHolder;

public final class InputDeviceHub {

	private DeviceSummary summary = new DeviceSummary();
	private InputManager inputManager = null;
	private InputManager.InputDeviceListener deviceListener = null;
	private final DeviceRegistry registry = new DeviceRegistry();

	public static final class DeviceChangedEvent {

		public final boolean attached;

		public final DeviceSummary state;

		private DeviceChangedEvent(int deviceId, boolean attached, DeviceSummary s) {
			this.attached = attached;
			this.state = s;
		}
	}

	public static final class DeviceInfo {

		DeviceInfo(int id, int sources, String name) {
		}
	}

	public static final class DeviceSummary {

		public boolean hasGamepad = false;

		public boolean hasKeyboard = false;

		public boolean hasMouse = false;

		public boolean hasRemote = false;

		public String description = "";

		public boolean isEmpty() {
			return !hasGamepad && !hasKeyboard && !hasMouse && !hasRemote;
		}

		@Override
		public boolean equals(Object o) {
			// Null counts as equal to an empty summary, which lets update skip a null rebuild when
			// nothing was present before. Only the gamepad, keyboard and mouse flags are compared.
			if (o == null && isEmpty()) return true;
			if (o == null) return false;
			if (!(o instanceof DeviceSummary)) return false;
			DeviceSummary that = (DeviceSummary) o;
			return hasGamepad == that.hasGamepad
					&& hasKeyboard == that.hasKeyboard
					&& hasMouse == that.hasMouse;
		}
	}

	private final class DeviceRegistry {

		SparseArray<DeviceInfo> devices = new SparseArray<>(3);

		DeviceInfo getDevice(int deviceId) {
			return devices.get(deviceId);
		}

		/**
		 * Rebuilds the gamepad set from the system list. It collects current gamepads into temp,
		 * removes ids no longer present and posts a detached event for each, then adds new ids and
		 * posts an attached event for each. hasGamepad is set from temp before any event is
		 * posted, so every event from one refresh carries the post-refresh value.
		 */
		void refresh() {
			int[] ids = InputDevice.getDeviceIds();
			SparseArray<DeviceInfo> temp = new SparseArray<>();
			for (int id : ids) {
				insert(id, temp);
			}
			summary.hasGamepad = temp.size() > 0;
			if (devices.size() > 0) {
				// Walks backwards so that removing an entry does not shift the indices still to be
				// visited.
				for (int i = devices.size() - 1; i >= 0; i--) {
					int id = devices.keyAt(i);
					if (temp.get(id) == null) {
						devices.remove(id);
						EventBuses.globalBus
								.post(new DeviceChangedEvent(id, false, summary));
					}
				}
			}
			for (int i = 0; i < temp.size(); i++) {
				int id = temp.keyAt(i);
				if (devices.get(id) == null) {
					devices.put(id, temp.get(id));
					EventBuses.globalBus
							.post(new DeviceChangedEvent(id, true, summary));
				}
			}
		}

		/**
		 * Ids that were never registered, such as non-gamepad devices, return here without any
		 * event being posted.
		 */
		void delete(int id) {
			DeviceInfo di = devices.get(id);
			if (di == null) return;
			devices.remove(id);
			summary.hasGamepad = devices.size() > 0;
			EventBuses.globalBus
					.post(new DeviceChangedEvent(id, false, summary));
		}

		/**
		 * Adds the id to the live registry; on success it updates hasGamepad and posts an attached
		 * event. It returns false for unknown, non-gamepad or already registered ids.
		 */
		boolean insert(int id) {
			if (!insert(id, devices)) return false;
			summary.hasGamepad = devices.size() > 0;
			EventBuses.globalBus
					.post(new DeviceChangedEvent(id, true, summary));
			return true;
		}

		private boolean insert(int id, SparseArray<DeviceInfo> savePlace) {
			InputDevice device = InputDeviceHub.getDevice(id);
			if (device == null) return false;
			if (!isGamepad(device)) return false;
			if (savePlace.get(id) != null) {
				Logger.infoFormat("DeviceHub", "device %d already attach,ignore this devices", id);
				return false;
			}
			DeviceInfo di = new DeviceInfo(id,
					device.getSources(), device.getName());
			savePlace.put(id, di);
			return true;
		}
	}

	private static Field isExternalField;

	// Reads the hidden mIsExternal flag; a device counts as external unless the flag says otherwise
	private static boolean isExternal(final InputDevice dev) {
		if (isExternalField == null) {
			try {
				final Field isExternal = InputDevice.class.getDeclaredField("mIsExternal");
				isExternal.setAccessible(true);
				isExternalField = isExternal;
			} catch (NoSuchFieldException e) {
				isExternalField = null;
			}
		}
		if (isExternalField != null) {
			try {
				final Object isExternal = isExternalField.get(dev);
				if (isExternal instanceof Boolean) {
					return (boolean) isExternal;
				}
			} catch (Exception ignored) {
			}
		}
		return true;
	}

	private InputManager.InputDeviceListener createListener() {
		return new InputManager.InputDeviceListener() {
			@Override
			public void onInputDeviceChanged(int i) {
				update(reportSummary());
				registry.refresh();
			}

			@Override
			public void onInputDeviceRemoved(int i) {
				update(reportSummary());
				registry.delete(i);
			}

			@Override
			public void onInputDeviceAdded(int i) {
				update(reportSummary());
				registry.insert(i);
			}
		};
	}

	/**
	 * Wraps InputDevice.getDevice so that a RuntimeException is logged and turned into null; every
	 * caller here treats null as no device.
	 */
	public static InputDevice getDevice(final int deviceId) {
		InputDevice ret = null;
		try {
			ret = InputDevice.getDevice(deviceId);
		} catch (RuntimeException ex) {
			Logger.error(ex);
		}
		return ret;
	}

	public static boolean isGamepad(final InputDevice dev) {
		if (dev == null) return false;
		// Two device names are rejected outright before the sources are checked. Both the gamepad
		// and joystick source bits must be fully set, so a device reporting only one of them is
		// not a gamepad.
		if (dev.getName().contains("eventserver")) return false;
		if ("uinput-fpc".equals(dev.getName())) return false;
		int src = dev.getSources();
		return (src & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				&& (src & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}

	/**
	 * A device is excluded when it is not external, is virtual, or its lowercased name contains
	 * any listed substring; buildSummary counts an excluded device as no kind at all.
	 */
	private static boolean isExcluded(final InputDevice dev) {
		if (!isExternal(dev)) return true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& dev.isVirtual()) return true;
		if (!TextUtils.isEmpty(dev.getName())) {
			String name = dev.getName().toLowerCase();
			String[] uks = new String[]{"virtual", "rk29", "ff6800", "eventserver"};
			for (String uk : uks) {
				if (name.contains(uk)) return true;
			}
		}
		return false;
	}

	public static boolean isKeyboard(final InputDevice dev) {
		if (dev == null) return false;
		return (dev.getSources() & InputDevice.SOURCE_KEYBOARD) != 0
				&& dev.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
	}

	public static boolean isMouse(final InputDevice dev) {
		if (dev == null) return false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && dev.isVirtual()) {
			return false;
		}
		// From API 29 on, a mouse must also report itself as external; older versions skip this
		// check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !dev.isExternal()) {
			return false;
		}
		return (dev.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
	}

	public static boolean isNonVirtualKeyboard(final InputDevice dev) {
		if (dev == null) return false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& dev.isVirtual()) return false;
		return (dev.getSources() & InputDevice.SOURCE_KEYBOARD) != 0
				&& dev.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
	}

	static boolean hasKeyboard() {
		int[] deviceIds = InputDevice.getDeviceIds();
		if (deviceIds == null || deviceIds.length <= 0) {
			return false;
		}
		for (int id : deviceIds) {
			if (isNonVirtualKeyboard(getDevice(id))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDpad(final InputDevice dev) {
		if (dev == null) return false;
		return (dev.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
	}

	public static boolean isVirtual(InputDevice dev) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && dev != null && dev.isVirtual();
	}

	/**
	 * Returns null when the system lists no devices. Otherwise each device that getDevice returns
	 * adds one entry to description, e.g.
	 * name:Pad,type:gprs,sources:0x<hex>,virtual:false,external:true|, with virtual written from
	 * API 16 and external from API 29. A device may match several kinds, so the type codes
	 * concatenate and each match sets its flag; an excluded device is written as uk and sets no
	 * flag.
	 */
	public static DeviceSummary buildSummary() {
		int[] ids = InputDevice.getDeviceIds();
		if (ids == null || ids.length == 0) return null;
		DeviceSummary summary = new DeviceSummary();
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			InputDevice dev = getDevice(id);
			if (dev == null) continue;
			sb.append("name:").append(dev.getName());
			sb.append(",type:");
			if (isExcluded(dev)) {
				sb.append("uk");
			} else {
				if (isGamepad(dev)) {
					summary.hasGamepad = true;
					sb.append("gp");
				}
				if (isMouse(dev)) {
					summary.hasMouse = true;
					sb.append("ms");
				}
				if (isDpad(dev)) {
					summary.hasRemote = true;
					sb.append("rs");
				}
				if (isKeyboard(dev)) {
					summary.hasKeyboard = true;
					sb.append("kb");
				}
			}
			sb.append(",sources:0x").append(Integer.toHexString(dev.getSources()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				sb.append(",virtual:").append(dev.isVirtual());
			}
			if (Build.VERSION.SDK_INT >= 29) { // Build.VERSION_CODES.Q
				sb.append(",external:").append(dev.isExternal());
			}
			sb.append("|\n");
		}
		summary.description = sb.toString();
		return summary;
	}

	private static String lastSummary;

	/**
	 * Sends the description to the report service only when it differs from the last one reported
	 * in this process. It still returns the fresh summary, possibly null, on every call.
	 */
	public static DeviceSummary reportSummary() {
		DeviceSummary s = buildSummary();
		if (s != null && s.description != null && !s.description.equals(lastSummary)) {
			lastSummary = s.description;
			ApplicationHolder.getReportService().report("input_device", java.util.Collections.singletonMap("input_device", lastSummary));
			Logger.log("DeviceHub", s.description);
		}
		return s;
	}

	private void update(DeviceSummary s) {
		// If the held summary already equals the new one, nothing is replaced or posted; otherwise
		// a null summary is swapped for an empty one before it is stored and posted.
		if (summary.equals(s)) return;
		if (s == null) s = new DeviceSummary();
		summary = s;
		EventBuses.globalBus.post(s);
	}

	/**
	 * Returns the registered entry, or else tries to register the id; the result is null for ids
	 * that are not attached gamepads.
	 */
	public final DeviceInfo getOrAddDevice(int id) {
		DeviceInfo d = this.registry.getDevice(id);
		if (d == null && this.registry.insert(id)) {
			return this.registry.getDevice(id);
		}
		return d;
	}

	public final boolean hasDevice(int id) {
		return this.registry.getDevice(id) != null;
	}

	public final void unregister() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;
		if (this.inputManager == null || this.deviceListener == null) return;
		this.inputManager.unregisterInputDeviceListener(this.deviceListener);
		this.deviceListener = null;
	}

	/**
	 * Refreshes and posts the summary first, even below API 16 or when a listener is already
	 * registered; only the listener installation is guarded.
	 */
	public final void register(Context ctx) {
		update(reportSummary());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;
		if (ctx == null || this.deviceListener != null) return;
		this.inputManager = (InputManager) ctx.getSystemService(Context.INPUT_SERVICE);
		this.deviceListener = createListener();
		this.inputManager.registerInputDeviceListener(this.deviceListener, null);
	}
}
