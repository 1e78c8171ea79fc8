package app.login2;

/** The bus event that asks the live entrance to go back to its room screen; enabled first leaves picture-in-picture. */
public final class LoginFlag {
    private final boolean enabled;

    public LoginFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
