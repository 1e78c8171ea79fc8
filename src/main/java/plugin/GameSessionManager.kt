package plugin

/** The end of a play session, as the services that watch it hear it. */
object GameSessionManager {
    interface Listener {
        /** The user quit the game. */
        fun onGameSessionQuit() {}

        /** The session stopped, from either side. */
        fun onGameSessionStop() {}
    }
}
