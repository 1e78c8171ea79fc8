package app.gameevent;

/**
 * Posted when the auto-pay page closes, so a waiting game start goes on.
 */
public final class AutoPayQuitEvent {
}
