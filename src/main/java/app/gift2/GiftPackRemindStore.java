package app.gift2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.netease.android.cloudgame.api.present.model.GiftPackRemind;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GiftPackRemindStore {
    /**
     * Built as MutableLiveData with CollectionsKt.emptyList() as its first value; both setters cast back to MutableLiveData, so that type
     * must stay.
     */
    private final LiveData<List<GiftPackRemind>> remindLiveData = new MutableLiveData<>(CollectionsKt.emptyList());

    public void setReminds(List<GiftPackRemind> dataList) {
        ((MutableLiveData) remindLiveData).setValue(dataList);
    }

    /**
     * Resets to the same CollectionsKt.emptyList() value the store starts with.
     */
    public void clearReminds() {
        ((MutableLiveData) remindLiveData).setValue(CollectionsKt.emptyList());
    }

    /**
     * Drops the reminds when the page hides; same as clearReminds.
     */
    public void release() {
        clearReminds();
    }

    public LiveData<List<GiftPackRemind>> getRemindData() {
        return remindLiveData;
    }
}
