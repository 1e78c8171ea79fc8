package adplatform

/** The ads_platform values the server sends with an ad slot. */
object AdPlatformNames {
    const val topon = "toponad"
    const val gromore = "gromore"
    const val ubix = "ubix"
}
