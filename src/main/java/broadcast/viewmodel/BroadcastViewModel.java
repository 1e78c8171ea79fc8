/*
 * Holds observable state: a feed item, its images, an error message and a loading flag. Each
 * getter returns the MutableLiveData itself, so observers and writers share one holder per value.
 * feedItem starts with a newly constructed BroadcastFeedItem, images with an empty list and
 * loading with false, while errorMessage starts with no value.
 */
package broadcast.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;

import java.util.ArrayList;

public final class BroadcastViewModel extends ViewModel {
    private final MutableLiveData<BroadcastFeedItem> feedItem = new MutableLiveData<BroadcastFeedItem>(new BroadcastFeedItem());
    private final MutableLiveData<ArrayList<ImageInfo>> images = new MutableLiveData<ArrayList<ImageInfo>>(new ArrayList<>());
    private final MutableLiveData<String> errorMessage = new MutableLiveData<String>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<Boolean>(false);

    public MutableLiveData<BroadcastFeedItem> getFeedItem() {
        return this.feedItem;
    }

    public MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    public MutableLiveData<ArrayList<ImageInfo>> getImages() {
        return this.images;
    }
}
