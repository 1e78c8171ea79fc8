/*
 * Immutable pair of a SheetMusic and the PerformMode it is shown in, both fixed at construction
 * and never changed afterwards.
 */
package plugin.sheetmusic.model;

import com.netease.android.cloudgame.plugin.sheetmusic.view.PerformMode;

import model.SheetMusic;

public final class PerformState {

  private final SheetMusic state;

  private final PerformMode mode;

  public PerformState(SheetMusic state, PerformMode mode) {
    this.state = state;
    this.mode = mode;
  }

  public final PerformMode getMode() {
    return mode;
  }

  public final SheetMusic getState() {
    return state;
  }
}
