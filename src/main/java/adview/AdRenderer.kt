package adview

/** An ad (banner, interstitial or splash) created to be shown. */
interface AdRenderer
