package ad

/** The screen a splash ad loads and shows for (SplashAdActivity), which it hands to [adview.AdView.load]. */
interface SplashAdListener
