package event

/** Posted when an image was added to the wardrobe's favourites, so that the favourites list reloads. */
class RefreshFavoriteEvent
