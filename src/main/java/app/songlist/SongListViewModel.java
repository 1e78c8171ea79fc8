/*
 * Keeps a copy of the last list posted to listLiveData and, on each new value, diffs that copy
 * against it, reporting inserted and removed strings to registered ParamCallbacks. The constructor
 * attaches an observer with observeForever; the observer runs applyItems, which stores the
 * DiffResult, dispatches it to listUpdateCallback and only then replaces items. The diff and
 * update callbacks read both items and listLiveData's current value, so items must still hold the
 * old list during dispatch.
 */
package app.songlist;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ParamCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SongListViewModel extends ViewModel {
    private final MutableLiveData<List<String>> listLiveData = new MutableLiveData<>();
    /**
     * Starts empty, so the first posted list is reported entirely as inserts: [a,b] gives
     * onInserted(0,2), and callbacks receive a, then b.
     */
    private final List<String> items = new ArrayList();
    /**
     * Each callback receives inserted and removed strings through the same call(), with nothing
     * marking which kind each one is.
     */
    private final List<ParamCallback<String>> callbacks = new ArrayList();
    /**
     * Held in a field so the constructor and onCleared() hand the same instance to observeForever and removeObserver.
     */
    private final Observer<List<String>> observer = list -> applyItems(SongListViewModel.this, list);
    /**
     * Read by toNewPosition while this same result is being dispatched, so it must be assigned
     * before dispatchUpdatesTo.
     */
    private DiffUtil.DiffResult diffResult;

    // Compares the current items (old list) with the live data value (new list).
    private final DiffUtil.Callback diffCallback = new DiffUtil.Callback() {
        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            List<String> newList = listLiveData.getValue();
            return ExtFunctionsKt.equalsNonEmpty(items.get(oldPosition), newList == null ? null : newList.get(newPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            List<String> newList = listLiveData.getValue();
            return ExtFunctionsKt.equalsNonEmpty(items.get(oldPosition), newList == null ? null : newList.get(newPosition));
        }

        @Override
        public int getNewListSize() {
            List<String> newList = listLiveData.getValue();
            // A null live value counts as an empty new list, so every old item is reported through
            // onRemoved and items ends up empty.
            if (newList == null) {
                return 0;
            }
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return items.size();
        }
    };


    private final ListUpdateCallback listUpdateCallback = new ListUpdateCallback() {
        @Override
        public void onInserted(int position, int count) {
            // The dispatched position is mapped to a new-list index. For old [a,b] and new
            // [a,x,b], DiffUtil calls onInserted(1,1); toNewPosition(1) finds old 0 at new 0 and
            // returns 1, so callbacks receive newList.get(1), which is x.
            int start = toNewPosition(position);
            Iterator<ParamCallback<String>> it = callbacks.iterator();
            while (it.hasNext()) {
                ParamCallback<String> callback = it.next();
                List<String> newList = listLiveData.getValue();
                for (int i = 0; i < count; i++) {
                    // Callbacks get the new-list value at the matching new-list position; a null
                    // entry or a null list becomes an empty string.
                    String value = newList == null ? null : newList.get(start + i);
                    if (value == null) {
                        value = "";
                    }
                    callback.call(value);
                }
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            Iterator<ParamCallback<String>> it = callbacks.iterator();
            while (it.hasNext()) {
                ParamCallback<String> callback = it.next();
                for (int i = 0; i < count; i++) {
                    // items still holds the old list because applyItems clears it only after
                    // dispatch; for old [a,b,c] and new [a,c], onRemoved(1,1) hands callbacks b.
                    callback.call(items.get(position + i));
                }
            }
        }

        // Changes and moves are ignored, so only inserts and removes reach the callbacks;
        // calculateDiff(callback) detects moves by default, and those are dropped here.
        @Override
        public void onChanged(int position, int count, Object payload) {
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
        }
    };

    public SongListViewModel() {
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it; LiveData requires this call on the main thread.
        this.listLiveData.observeForever(this.observer);
    }

    private static final void applyItems(SongListViewModel songListViewModel, List<String> list) {
        songListViewModel.diffResult = DiffUtil.calculateDiff(songListViewModel.diffCallback);
        // Dispatch must come before the clear below, because onRemoved reads removed strings from
        // items and the diff callbacks read its old size and entries.
        songListViewModel.diffResult.dispatchUpdatesTo(songListViewModel.listUpdateCallback);
        songListViewModel.items.clear();
        List<String> target = songListViewModel.items;
        List<String> newList = songListViewModel.listLiveData.getValue();
        // addAll throws on null, so a missing live value is replaced by CollectionsKt.emptyList().
        target.addAll(newList != null ? newList : CollectionsKt.emptyList());
    }

    private int toNewPosition(int position) {
        // Items before an insert position still sit at their old indices while the diff is dispatched.
        for (int q = position - 1; q >= 0; q--) {
            int n = diffResult.convertOldPositionToNew(q);
            if (n != DiffUtil.DiffResult.NO_POSITION) {
                // The first old item before the insert that survives into the new list fixes the
                // start, so the block begins just after that item's new index; with no such item
                // it starts at 0.
                return n + 1;
            }
        }
        return 0;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removing the observer stops further diffs, and clearing the list drops the ViewModel's
        // references to the callbacks.
        this.listLiveData.removeObserver(this.observer);
        this.callbacks.clear();
    }

    public final MutableLiveData<List<String>> getListLiveData() {
        return this.listLiveData;
    }

    public final void addCallback(ParamCallback<String> paramCallback) {
        // Duplicates are detected with the callback's equals(), so each registered callback is
        // called once per reported string.
        if (this.callbacks.contains(paramCallback)) {
            return;
        }
        this.callbacks.add(paramCallback);
    }

    public final void removeCallback(ParamCallback<String> paramCallback) {
        // At most one matching entry exists because addCallback skips duplicates.
        this.callbacks.remove(paramCallback);
    }
}
