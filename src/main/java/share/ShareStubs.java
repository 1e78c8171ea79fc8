/*
 * No-op ShareListener fallbacks: handleDefault does nothing and canHandle always returns false.
 */
package share;

public final class ShareStubs {

    public static void handleDefault(ShareListener listener, String channel) {
    }

    public static boolean canHandle(ShareListener listener, String channel) {
        return false;
    }
}
