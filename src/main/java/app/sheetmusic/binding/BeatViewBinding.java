/*
 * View binding whose layout root is itself a SheetMusicBeatView. inflate builds the layout
 * detached, adds it to the parent when asked, and then bind casts the root. bind looks up no
 * children, so it fails only on a null root or a root of another type.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicBeatView;

import sheetmusic.LayoutIds;

public final class BeatViewBinding {
  @NonNull
  private final SheetMusicBeatView rootView;

  private BeatViewBinding(@NonNull SheetMusicBeatView rootView,
      @NonNull SheetMusicBeatView beatView) {
    this.rootView = rootView;
  }

  @NonNull
  public SheetMusicBeatView getRoot() {
    return rootView;
  }

  @NonNull
  public static BeatViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView keeps the new layout, not the parent, as the
    // value passed to bind. A true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(LayoutIds.beatView, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeatViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    SheetMusicBeatView beatView = (SheetMusicBeatView) rootView;

    return new BeatViewBinding((SheetMusicBeatView) rootView, beatView);
  }
}
