/*
 * Caches pay recommendations by string key and mirrors them into three LiveData streams: one
 * follows whichever key is selected, and the other two are fixed to the mobile and PC coupon type
 * keys. Writes go through putRecommendation, which stores the value and then pushes it to each
 * stream whose key matches. setSelectedKey reads the map back out. Values are set with setValue,
 * so calls must run on the main thread.
 */
package app.gift2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.netease.android.cloudgame.api.present.model.PayRecommendation
import com.netease.android.cloudgame.utils.equalsNonEmpty

class PayRecommendationCache {

    private val recommendations = hashMapOf<String, PayRecommendation?>()
    /**
     * Null until setSelectedKey is called. While it is null, no non-null key matches it in
     * putRecommendation.
     */
    private var selectedKey: String? = null

    private val selectedLiveData = MutableLiveData<PayRecommendation?>()
    private val mobileCouponLiveData = MutableLiveData<PayRecommendation?>()
    private val pcCouponLiveData = MutableLiveData<PayRecommendation?>()

    /** 获取当前选中项的推荐 */
    fun getSelectedData(): LiveData<PayRecommendation?> = selectedLiveData

    /** 获取手机优惠推荐 */
    fun getMobileCouponData(): LiveData<PayRecommendation?> = mobileCouponLiveData

    /** 获取 PC 端优惠推荐 */
    fun getPcCouponData(): LiveData<PayRecommendation?> = pcCouponLiveData

    /**
     * Resets only the streams. The map and the selected key are kept, so a later setSelectedKey
     * can emit a cached value again.
     */
    fun clearLiveData() {
        selectedLiveData.value = null
        mobileCouponLiveData.value = null
        pcCouponLiveData.value = null
    }

    /** Drops every cached recommendation and the selection, and empties the LiveData. */
    fun release() {
        recommendations.clear()
        selectedKey = null
        clearLiveData()
    }

    /**
     * Acts only when key matches selectedKey by equalsNonEmpty. Storing null also empties the
     * selected stream, and the coupon stream too if key is a coupon type.
     */
    fun updateIfSelected(key: String) {
        // 清空当前选中项的推荐缓存
        if (key.equalsNonEmpty(selectedKey)) {
            putRecommendation(key, null)
        }
    }

    fun setSelectedKey(key: String) {
        selectedKey = key
        // A key with no cached entry yields null, which clears the selected stream.
        selectedLiveData.value = recommendations[key]
    }

    fun putRecommendation(key: String, rec: PayRecommendation?) {
        recommendations[key] = rec

        // One key can feed several streams: if the selection is the mobile coupon key, both
        // selectedLiveData and mobileCouponLiveData receive rec.
        if (selectedKey == key) {
            selectedLiveData.value = rec
        }

        if (key == PayRecommendation.Type.MobileCoupon.type) {
            mobileCouponLiveData.value = rec
        }

        if (key == PayRecommendation.Type.PcCoupon.type) {
            pcCouponLiveData.value = rec
        }
    }
}
