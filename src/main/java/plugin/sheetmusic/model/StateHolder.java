/*
 * Immutable wrapper holding one SheetMusic, set once in the constructor and never changed
 * afterwards.
 */
package plugin.sheetmusic.model;

import model.SheetMusic;

public final class StateHolder {

    private final SheetMusic state;

    public StateHolder(SheetMusic state) {
        this.state = state;
    }

    public final SheetMusic getState() {
        return state;
    }
}
