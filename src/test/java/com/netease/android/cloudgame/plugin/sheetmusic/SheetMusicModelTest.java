/*
 * Round-trips a SheetMusic score. setScore parses JSON of beat indices and notes into the list
 * from getNotes, padded with empty beats to a whole number of bars of beatCount beats. setNotes on
 * a second sheet rebuilds the same beats, and getNoteItems keeps only the beats that have notes.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType;

import java.util.Arrays;
import java.util.List;

import model.BeatItem;
import model.SheetMusic;

import org.junit.Test;

/** Jobs 118 and 119 rest on this: a sheet's score JSON becomes whole bars of beats and back. */
public class SheetMusicModelTest {
    @Test
    public void scoreFillsWholeBarsAndSavesOnlyBeatsWithNotes() {
        SheetMusic sheet = new SheetMusic();
        sheet.setBeatCount(4);
        sheet.setScore("[{\"index\":0,\"notes\":[1,8]},{\"index\":5,\"notes\":[15]}]");

        List<BeatItem> beats = sheet.getNotes();
        assertEquals(8, beats.size()); // beat 5 lies in the second bar
        assertEquals(Arrays.asList(1, 8), beats.get(0).getNotes());
        // A beat with no entry in the score is present as padding, with null notes rather than an
        // empty list.
        assertNull(beats.get(1).getNotes());
        // With 4 beats per bar, beats 4 to 7 form the second bar: beat 4 is its START, beat 5 a
        // MIDDLE and beat 7 its END.
        assertEquals(BeatPosType.START, beats.get(4).getPosType());
        assertEquals(BeatPosType.MIDDLE, beats.get(5).getPosType());
        assertEquals(BeatPosType.END, beats.get(7).getPosType());

        SheetMusic copy = new SheetMusic();
        copy.setBeatCount(4);
        copy.setNotes(beats);
        assertEquals(beats.size(), copy.getNotes().size());
        assertEquals(Arrays.asList(15), copy.getNotes().get(5).getNotes());
        // Only beats 0 and 5 carry notes, so 2 items remain out of the 8 beats.
        assertEquals(2, copy.getNoteItems().size());
    }
}
