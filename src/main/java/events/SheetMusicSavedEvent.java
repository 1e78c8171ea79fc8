package events;

/** Posted on the global bus ("sheet_music_saved") after a sheet was saved or published, so the lists of one's own sheets reload. */
public final class SheetMusicSavedEvent {
}
