/*
 * Holds an integer count that starts at 0 and is published as LiveData, so holders observe it but
 * cannot set it through this type.
 */
package app.recommend;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class CounterHolder {
    private final LiveData<Integer> count = new MutableLiveData<>(0);

    public final LiveData<Integer> getCount() {
        return count;
    }
}
