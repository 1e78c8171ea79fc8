/*
 * Plain JUnit checks, with no Robolectric runner, of KeyMappingItem and InputViewUtils. They cover
 * the view type and label derived from a key name, and the mouse and normal states of a mouse
 * button. They also cover which edit options each key kind allows, and how Android key codes,
 * characters and meta state are encoded for sending.
 */
package com.netease.android.cloudgame.gaming.Input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The key names of key mappings (jobs 58, 59) and the keys sent from this device (jobs 61, 62). */
public class InputViewUtilsTest {

    @Test
    public void keyNamesPickTheViewTypeAndLabel() {
        assertEquals(0, new KeyMappingItem("w").type());
        assertEquals(2, new KeyMappingItem("mouse_left").type());
        assertEquals(11, new KeyMappingItem("stick_left").type());
        // An unknown name and a null name both give type -1.
        assertEquals(-1, new KeyMappingItem("no such key").type());
        assertEquals(-1, new KeyMappingItem((String) null).type());

        KeyMappingItem combine = new KeyMappingItem(new ArrayList<>(Arrays.asList(
                new KeyMappingItem("Control"), new KeyMappingItem("c"))));
        assertEquals(15, combine.type());
        // The combined item joins its parts' labels with a plus: Control shows as Ctrl and c as C.
        assertEquals("Ctrl+C", InputViewUtils.getKeyName(combine));
        // A name with no label is shown as the name itself.
        assertEquals("no such key", InputViewUtils.getKeyName(new KeyMappingItem("no such key")));
    }

    @Test
    public void mouseButtonsMoveTheMouseOnlyInTheirDefaultState() {
        KeyMappingItem left = new KeyMappingItem("mouse_left");
        assertTrue(left.isMouseMove());
        assertFalse(left.isNormalKey());
        // setNormalKey turns the mouse move state off, while a keyboard key is normal from the
        // start.
        left.setNormalKey();
        assertFalse(left.isMouseMove());
        assertTrue(left.isNormalKey());

        KeyMappingItem key = new KeyMappingItem("w");
        assertFalse(key.isMouseMove());
        assertTrue(key.isNormalKey());
    }

    @Test
    public void editOptionsFollowTheKeyKind() {
        KeyMappingItem stick = new KeyMappingItem("stick_right");
        assertTrue(InputViewUtils.isJoystickKey(stick));
        // A stick can only be normal and keeps its name, while a pad button can be locked and
        // renamed.
        assertTrue(InputViewUtils.isNormalOnly(stick));
        assertFalse(InputViewUtils.isNameEditable(stick));

        KeyMappingItem button = new KeyMappingItem("button_a");
        assertTrue(InputViewUtils.isLockable(button));
        assertTrue(InputViewUtils.isNameEditable(button));
        assertFalse(InputViewUtils.isNormalOnly(button));

        assertTrue(InputViewUtils.isSendOrderable(new KeyMappingItem("combine")));
        assertTrue(InputViewUtils.isCombineKey("mouse_right"));
        // mouse_right counts as a combine key; Shift does not.
        assertFalse(InputViewUtils.isCombineKey("Shift"));
    }

    @Test
    public void deviceKeysBecomeWebKeysAndPadButtons() {
        assertEquals(27, InputViewUtils.encodeKeyCode(KeyEvent.KEYCODE_ESCAPE, 0));
        assertEquals("Escape", InputViewUtils.encodeKeyChar(KeyEvent.KEYCODE_ESCAPE, '\0'));
        // KEYCODE_CALL has no web code, so the second argument, 7, comes back; likewise an unknown
        // key returns the character it was given.
        assertEquals(7, InputViewUtils.encodeKeyCode(KeyEvent.KEYCODE_CALL, 7));
        assertEquals("é", InputViewUtils.encodeKeyChar(KeyEvent.KEYCODE_UNKNOWN, 'é'));
        assertEquals(6, InputViewUtils.encodeModifiers(KeyEvent.META_SHIFT_ON | KeyEvent.META_CTRL_ON));
        assertEquals(0, InputViewUtils.encodeKeyValue(KeyEvent.KEYCODE_BUTTON_A));
        // Pad button A maps to pad value 0, while a letter key is not a pad button and gives -1.
        assertEquals(-1, InputViewUtils.encodeKeyValue(KeyEvent.KEYCODE_A));
    }
}
