/*
 * Passes raw socket JSON to Data.fromJson and checks three things: the "op" field selects the
 * message class, the top-level and "data" fields end up on that class, and input with no mapping
 * gives null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game socket's messages (jobs 41 and 45 rest on them): what the server sends is read by its op. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataTest {

    @Test
    public void serverMessagesAreReadByTheirOp() {
        // The id is read from the top level and sdp from inside "data". Both end up on the same
        // OfferData.
        Data offer = Data.fromJson("{\"op\":\"offer\",\"id\":\"7\",\"data\":{\"sdp\":\"v=0\"}}");
        assertTrue(offer instanceof OfferData);
        assertEquals("7", offer.getId());
        assertEquals("v=0", ((OfferData) offer).sdp);

        // "errcode" and "errmsg" inside "data" become the code and message fields.
        ErrorData error = (ErrorData) Data.fromJson("{\"op\":\"error\",\"data\":{\"errcode\":1302,\"errmsg\":\"busy\"}}");
        assertEquals(1302, error.code);
        assertEquals("busy", error.message);

        // An info message is recognised even without a data object.
        assertTrue(Data.fromJson("{\"op\":\"info\"}") instanceof InfoData);
        // An offer with a leading space and no data object gives null, not an OfferData.
        assertNull(Data.fromJson(" {\"op\":\"offer\"}"));
        // pong returns null just like an op with no mapping, so callers must handle null.
        assertNull(Data.fromJson("{\"op\":\"pong\"}"));
        assertNull(Data.fromJson("{\"op\":\"unknown\"}"));
    }
}
