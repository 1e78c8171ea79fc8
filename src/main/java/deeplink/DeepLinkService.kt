package deeplink

import com.netease.android.cloudgame.DeepLinkDelegateImpl
import com.netease.android.cloudgame.RenderState

/**
 * Holds what outer links are handed to once the privacy consent is given: the app's delegate and
 * the handler that keeps a link until a main screen is up.
 */
class DeepLinkService {
    var delegate: DeepLinkDelegateImpl? = null
        private set
    var handler: RenderState? = null
        private set

    fun setDelegate(delegate: DeepLinkDelegateImpl) {
        this.delegate = delegate
    }

    fun setHandler(handler: RenderState) {
        this.handler = handler
    }
}
