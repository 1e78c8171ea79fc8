package app.songlist;

/** Posted on the global bus when the user picks another chat room text colour; chat room lists redraw their rows. */
public final class ChangeTextColorEvent {
}
