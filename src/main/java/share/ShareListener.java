/*
 * Receives share flow callbacks: channel support checks, the chosen channel and the final result.
 */
package share;

public interface ShareListener {

    boolean isSupported(String channel);

    void onChannel(String channel);

    void onResult(ShareResult result);
}
