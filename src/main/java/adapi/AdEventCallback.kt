package adapi

/** Hears how showing an ad ends. */
interface AdEventCallback {
    fun onError()
}
