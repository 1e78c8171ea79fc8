package app.gameevent;

/**
 * Posted on the global bus when an in-game welfare list grew or folded (a "more" row or the
 * activity fold toggle was tapped), so the welfare centre finds its nearest tab again.
 */
public final class GamingMenuRefreshEvent {
}
