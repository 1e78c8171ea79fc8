package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The main screen's bottom notice banners as the activity's other views see them: the height they
 * take (the margin others keep clear of, 0 with none) and how many have something to show.
 */
class BannerViewModel : ViewModel() {
    val marginLiveData = MutableLiveData<Int>()
    val bannerCount = MutableLiveData<Int>()

    fun setBannerHeight(height: Int) {
        marginLiveData.value = height
    }

    fun setBannerCount(count: Int) {
        bannerCount.value = count
    }
}
