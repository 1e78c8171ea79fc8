package app.login2;

/**
 * Posted on the contact bus when a contact's info has changed; token is that contact's user id.
 */
public final class SessionToken {
    public final String token;

    public SessionToken(String token) {
        this.token = token;
    }
}
