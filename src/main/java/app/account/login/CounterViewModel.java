/*
 * Holds eight observable values for one screen: seven integers that start at 0 and one boolean
 * that starts false. Each getter returns its MutableLiveData field itself, so callers both observe
 * and post through the same holder. Nothing here ties one value to another, so any order or
 * meaning between them comes from the callers.
 */
package app.account.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class CounterViewModel extends ViewModel {
    /**
     * Passing 0 to the constructor sets an initial value, so an observer added before any update
     * still receives 0 rather than nothing.
     */
    private final MutableLiveData<Integer> pageIndex = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> retryCount = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> errorCode = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> progress = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> loadingState = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> duration = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> countdown = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>(false);

    public final MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public final MutableLiveData<Integer> getPageIndex() {
        return pageIndex;
    }

    public final MutableLiveData<Integer> getRetryCount() {
        return retryCount;
    }

    public final MutableLiveData<Integer> getLoadingState() {
        return loadingState;
    }

    public final MutableLiveData<Boolean> getLoggedIn() {
        return loggedIn;
    }

    public final MutableLiveData<Integer> getCountdown() {
        return countdown;
    }

    public final MutableLiveData<Integer> getDuration() {
        return duration;
    }

    public final MutableLiveData<Integer> getErrorCode() {
        return errorCode;
    }
}
