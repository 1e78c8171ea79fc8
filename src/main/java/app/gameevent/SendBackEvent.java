package app.gameevent;

/** Posted when the host asks the running game for a back press (the protect layer's button); the game screen sends the back key. */
public final class SendBackEvent {
}
