package app.gameevent;

/** Posted when the mobile game's stream is halted and its connection dropped ("game pause"); the notify view cancels its loading timeout. */
public final class ReleaseEvent {
}
