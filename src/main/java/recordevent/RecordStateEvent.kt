package recordevent

/** Asks the play screen's save tip ("on_show_video_tips_event") to show (cancel prompt or not) or hide. */
class RecordStateEvent(val isCancel: Boolean, val isHide: Boolean)
