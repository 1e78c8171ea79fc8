/*
 * Immutable event that carries an AbstractMainUIFragment.FragmentId. Equality and the hash code
 * are based only on that id, so two events for the same page compare equal.
 */
package app.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.fragment.AbstractMainUIFragment;

public final class PageChangedEvent {

    @NonNull
    private final AbstractMainUIFragment.FragmentId fragmentId;

    public PageChangedEvent(@NonNull AbstractMainUIFragment.FragmentId fragmentId) {
        this.fragmentId = fragmentId;
    }

    @NonNull
    public AbstractMainUIFragment.FragmentId getFragmentId() {
        return fragmentId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof PageChangedEvent)) return false;
        PageChangedEvent other = (PageChangedEvent) o;
        // The ids are compared by reference, so two events are equal only when they hold the same
        // FragmentId object.
        return this.fragmentId == other.fragmentId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal events share one id object and therefore one hash.
        return fragmentId.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "MainUIPageChangedEvent(fragmentId=" + this.fragmentId + ")";
    }
}
