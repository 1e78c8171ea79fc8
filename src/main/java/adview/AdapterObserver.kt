package adview

/** An ad view loaded for a list or a banner. */
interface AdapterObserver
