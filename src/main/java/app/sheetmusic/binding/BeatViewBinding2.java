/*
 * Wraps a layout whose root is the beat view itself. bind casts the given root directly, with no
 * child lookups, and inflate builds the layout, adds it to a parent if asked, then binds it.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.android.cloudgame.plugin.sheetmusic.view.NSHSheetMusicBeatView;

import java.util.Objects;

public final class BeatViewBinding2 {
  private final NSHSheetMusicBeatView beatView;

  private BeatViewBinding2(NSHSheetMusicBeatView beatView, NSHSheetMusicBeatView beatView2) {
    this.beatView = beatView;
  }

  public static BeatViewBinding2 bind(View rootView) {
    // A null root fails here with a NullPointerException whose message is rootView, before the
    // cast is attempted.
    Objects.requireNonNull(rootView, "rootView");
    NSHSheetMusicBeatView beatView = (NSHSheetMusicBeatView) rootView;
    return new BeatViewBinding2(beatView, beatView);
  }

  public static BeatViewBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
    // Passing false keeps the attach step separate, so attach only decides whether the new root is
    // added to parent.
    View root = inflater.inflate(sheetmusic.LayoutIds.beat_view, parent, false);
    if (attach) {
      parent.addView(root);
    }
    return bind(root);
  }

  public NSHSheetMusicBeatView getBeatView() {
    return beatView;
  }
}
