/*
 * Reports an outcome as a result code with optional message and extra text.
 */
package app.contract;

/**
 * Contract for result listening.
 */
public interface ResultListener {

    void onResult(int resultCode, String message, String extra);

    /**
     * Default-argument helpers.
     */
    public static final class Defaults {
        /**
         * Mask bits follow parameter order: resultCode 1, message 2, extra 4. Mask 6 reports just
         * the code with both texts null, and a non-null marker throws.
         */
        public static void onResult(ResultListener listener, int resultCode, String message, String extra, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onResult");
            }
            listener.onResult(
                resultCode,
                (mask & 2) != 0 ? null : message,
                (mask & 4) != 0 ? null : extra
            );
        }
    }
}
