package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t_2;

public final class TextStateViewModel extends ViewModel {

    /**
     * Fields are final, so each getter below always returns the same t_2 instance for this
     * ViewModel's whole life.
     */
    private final t_2<String> title = new t_2<>();
    private final t_2<String> subtitle = new t_2<>();
    private final t_2<String> message = new t_2<>();

    public final t_2<String> getTitle() {
        return title;
    }

    public final t_2<String> getSubtitle() {
        return subtitle;
    }

    public final t_2<String> getMessage() {
        return message;
    }
}
