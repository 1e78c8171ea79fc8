package gameevent;

/** The bus event that closes a game screen which hosts a live room while another game plays. */
public final class BroadcastFeedHeaderBinding {
}
