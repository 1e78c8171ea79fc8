/*
 * Contract for objects that save a screenshot value of type T and report whether they are enabled.
 */
package screenshot;

public interface Downloader<T> {
    public void saveScreenshot(T value, String gameCode, boolean useIconToast);
    public boolean isEnabled();
}
