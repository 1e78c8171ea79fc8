/*
 * Exposes one switch through a shared instance; isEnabled returns false because the constant is
 * fixed.
 */
package config;

public final class FeatureFlags {
    private static final boolean ENABLED = false;

    public static final FeatureFlags INSTANCE = new FeatureFlags();

    private FeatureFlags() {
    }

    public boolean isEnabled() {
        return ENABLED;
    }
}
