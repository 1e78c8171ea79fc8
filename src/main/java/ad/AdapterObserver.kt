package ad

/** Hears how rendering a feed ad (adview.AdView.render) went; each callback is optional. */
abstract class AdapterObserver
