// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): constraints for media and SDP creation.
package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** mandatory */
    public final List<KeyValuePair> a = new ArrayList<>();
}
