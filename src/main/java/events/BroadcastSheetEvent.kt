package events

/** Posted by the game detail page opened with path "broadcast_tab_sheet": switch to the community tab's sheet-music tag. */
class BroadcastSheetEvent
