package sheetmusic;

/**
 * The sheet music panel as the game start and the play screen's sheet ball see it, under the
 * "sheetmusic" plugin: a game start closes the panel, the ball opens it.
 */
public interface SheetMusicService {

    void closePanel();

    void openSheetMusic();
}
