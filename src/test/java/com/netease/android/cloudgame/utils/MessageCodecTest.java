/*
 * Checks MessageCodec in both directions. With no key set, encode returns the body unchanged.
 * After setKey, encode changes the body and decode with the same key restores it, while a body
 * that was never encoded decodes as it stands.
 */
package com.netease.android.cloudgame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageCodecTest {
    @Test
    public void sessionKeyEncodesBothWaysAndNoKeyPassesThrough() {
        MessageCodec codec = new MessageCodec();
        String body = "{\"game_code\":\"g1\"}";
        assertEquals(body, codec.encode(body));

        codec.setKey("session-1");
        String encoded = codec.encode(body);
        assertNotEquals(body, encoded);
        assertEquals(body, codec.decode(encoded));
        // an error body the server sent in plain text is read as it is
        assertEquals("{\"errcode\":1}", codec.decode("{\"errcode\":1}"));

        MessageCodec other = new MessageCodec();
        other.setKey("session-2");
        // A codec keyed with another session does not recover the body that was encoded under the
        // first key.
        assertNotEquals(body, other.decode(encoded));
    }
}
