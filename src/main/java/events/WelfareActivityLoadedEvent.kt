package events

/** Posted once the welfare tab's activity list has been filled from the server's banners. */
class WelfareActivityLoadedEvent
