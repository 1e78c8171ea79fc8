package app.login2;

/**
 * Posted when the login page closes: whether the user signed in, and the id of the caller that
 * opened the page (0 when none was given).
 */
public final class LoginResult {
    private final boolean success;
    private final long callbackId;

    public LoginResult(boolean success, long callbackId) {
        this.success = success;
        this.callbackId = callbackId;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getCallbackId() {
        return callbackId;
    }
}
