package app.text2;

/** Posted on the global bus ("sheet_music_tool_show") to show the sheet music tool's square panel. */
public final class SheetMusicToolShowEvent {
}
