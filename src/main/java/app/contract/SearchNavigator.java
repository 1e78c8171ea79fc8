/*
 * Declares navigation to the search screen, with a helper that nulls out a left-out keyword or
 * game key.
 */
package app.contract;

import android.content.Context;

import app.res2.BaseCallback;

public interface SearchNavigator extends BaseCallback {

    void jumpSearchUI(Context context, String keyword, String gameKey);

    /**
     * Helper class for implementing defaults.
     */
    public static final class Defaults {

        /**
         * Bit 2 of callerFlags drops keyword and bit 4 drops gameKey, so flags 4 opens the search
         * with only the keyword. A non-null callerThis throws instead.
         */
        public static void jumpSearchUI(SearchNavigator navigator, Context context, String keyword, String gameKey, int callerFlags, Object callerThis) {
            if (callerThis != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: jumpSearchUI");
            }
            navigator.jumpSearchUI(context,
                    ((callerFlags & 2) != 0) ? null : keyword, ((callerFlags & 4) != 0) ? null : gameKey);
        }
    }
}
