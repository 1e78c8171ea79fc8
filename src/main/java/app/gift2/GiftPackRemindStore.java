package app.gift2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.t_2;

import com.netease.android.cloudgame.api.present.model.GiftPackRemind;

import java.util.List;

import kotlin.collections.p_2;

public final class GiftPackRemindStore {
    /**
     * Built as t_2 with p_2.j() as its first value; both setters cast back to t_2, so that type
     * must stay.
     */
    private final LiveData<List<GiftPackRemind>> remindLiveData = new t_2<>(p_2.j());

    public void setReminds(List<GiftPackRemind> dataList) {
        ((t_2) remindLiveData).m(dataList);
    }

    /**
     * Resets to the same p_2.j() value the store starts with.
     */
    public void clearReminds() {
        ((t_2) remindLiveData).m(p_2.j());
    }

    public LiveData<List<GiftPackRemind>> getRemindData() {
        return remindLiveData;
    }
}
