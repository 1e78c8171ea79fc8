package app.login2;

/**
 * Posted on the contact bus when the detailed contact of an account changed.
 */
public final class AccountToken {
    public final String accountId;

    public AccountToken(String accountId) {
        this.accountId = accountId;
    }
}
