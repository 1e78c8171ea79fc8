package adapi

/** Hears how showing an ad went. */
interface AdEventCallback {
    /** The ad could not be loaded or shown. */
    fun onError()
}
