/*
 * Holds fixed resource ids, set once in the static initializer, that NotifyHandler uses for
 * notification small and large icons.
 */
package app.push;

public final class PushIconRes {

    public static final int largeIconRes;
    public static final int altIconRes;
    public static final int messageStyleRes;
    public static final int queueStyleRes;

    static {
        largeIconRes = 2131231101;
        altIconRes = 2131231102;
        messageStyleRes = 2131231174;
        queueStyleRes = 2131231175;
    }
}
