package ads

/** Receives what comes of an ad event. */
interface AdCallback
