/*
 * Wraps one immutable token string, returned unchanged by its getter.
 */
package app.tokenholder;

public final class TokenHolder {
    private final String token;

    public TokenHolder(String token) {
        this.token = token;
    }

    public final String getToken() {
        return this.token;
    }
}
