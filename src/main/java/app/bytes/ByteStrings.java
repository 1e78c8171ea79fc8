/*
 * Exposes one constant okio ByteString, decoded from hex once at class loading.
 */
package app.bytes;

import okio.ByteString;

public final class ByteStrings {
    public static final ByteString getBytes() {
        return bytes;
    }

    private static final ByteString bytes = ByteString.Companion.decodeHex("000000ffff");
}
