/*
 * Holds one fixed resource id for the permission text.
 */
package app.push;

public final class PushStringRes {

    public static final int permissionTextRes;

    static {
        permissionTextRes = 2131099881;
    }
}
