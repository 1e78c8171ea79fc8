/*
 * A singleton that reports one flag fixed at false.
 */
package app.res2;

public final class FeatureFlags {

    public static final FeatureFlags INSTANCE = new FeatureFlags();

    private static final boolean enabled = false;

    private FeatureFlags() {
    }

    public final boolean getEnabled() {
        return enabled;
    }
}
