package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class TextStateViewModel extends ViewModel {

    /**
     * Fields are final, so each getter below always returns the same MutableLiveData instance for this
     * ViewModel's whole life.
     */
    private final MutableLiveData<String> title = new MutableLiveData<>();
    private final MutableLiveData<String> subtitle = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();

    public final MutableLiveData<String> getTitle() {
        return title;
    }

    public final MutableLiveData<String> getSubtitle() {
        return subtitle;
    }

    public final MutableLiveData<String> getMessage() {
        return message;
    }
}
