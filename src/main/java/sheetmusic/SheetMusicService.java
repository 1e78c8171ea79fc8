package sheetmusic;

/**
 * The sheet music panel as the game start and the float mode's sheet ball see it, under the
 * "sheetmusic" plugin: a game start closes the panel, the ball opens the tool window.
 */
public interface SheetMusicService {

    void closePanel();

    void openSheetMusic();
}
