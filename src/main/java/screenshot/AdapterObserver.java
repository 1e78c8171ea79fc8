package screenshot;

import android.content.Context;

/**
 * A saver of downloadable data (a screenshot URL): save hands the data on to saveScreenshot while
 * the saver is enabled.
 */
public abstract class AdapterObserver<T> {

    public abstract boolean isEnabled();

    public abstract void saveScreenshot(T data, String gameCode, boolean useIconToast);

    public final void save(Context context, T data, String gameCode, boolean useIconToast) {
        if (isEnabled()) {
            saveScreenshot(data, gameCode, useIconToast);
        }
    }
}
