package tags

import com.netease.android.cloudpc.R

/**
 * Keys of the values that the view helpers keep on a view with View.setTag(key, value): the last
 * click's time and count (debounced clicks), the visibility that was set, and the pressed and
 * original alpha of a view that dims while pressed.
 */
object ViewTags {
    @JvmField val CLICK_TIME = R.id.view_tag_click_time
    @JvmField val CLICK_COUNT = R.id.view_tag_click_count
    @JvmField val VISIBILITY = R.id.view_tag_visibility
    @JvmField val ALPHA = R.id.view_tag_alpha
    @JvmField val ORIGINAL_ALPHA = R.id.view_tag_original_alpha
}
