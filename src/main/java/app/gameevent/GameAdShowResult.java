package app.gameevent;

/**
 * Posted when an ad shown before a game start closes: the game and whether to go on opening it.
 */
public final class GameAdShowResult {
    private final String gameCode;
    private final boolean continueOpenGame;

    public GameAdShowResult(String gameCode, boolean continueOpenGame) {
        this.gameCode = gameCode;
        this.continueOpenGame = continueOpenGame;
    }

    public final String getGameCode() {
        return this.gameCode;
    }

    public final boolean getContinueOpenGame() {
        return this.continueOpenGame;
    }
}
