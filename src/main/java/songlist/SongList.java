package songlist;

import java.util.ArrayList;

/** The songs queued in a chat room. */
public class SongList extends ArrayList<Object> {
}
