/*
 * Pins InputValidator's rules by example. isValidPhone accepts an 11-digit number beginning with 1
 * and rejects one beginning with 2 or one of ten digits. isNumeric rejects a letter and a
 * ten-digit string. isValidRoomName rejects blanks and a 21-character name. isValidRoomPwd rejects
 * an inner space.
 */
package com.netease.android.cloudgame.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputValidatorTest {
    @Test
    public void phoneNumbersRoomNamesAndPasswords() {
        assertTrue(InputValidator.isValidPhone("13800138000"));
        assertFalse(InputValidator.isValidPhone("23800138000"));
        assertFalse(InputValidator.isValidPhone("1380013800"));
        assertTrue(InputValidator.isNumeric("120"));
        assertFalse(InputValidator.isNumeric("12a"));
        assertFalse(InputValidator.isNumeric("1234567890"));
        assertTrue(InputValidator.isValidRoomName("一起玩"));
        assertFalse(InputValidator.isValidRoomName("   "));
        assertFalse(InputValidator.isValidRoomName("123456789012345678901"));
        assertTrue(InputValidator.isValidRoomPwd("ab12"));
        assertFalse(InputValidator.isValidRoomPwd("ab 12"));
    }
}
