/*
 * Moves a view with the finger by laying it out at its start bounds shifted by the raw touch
 * offset. ACTION_DOWN records the raw pointer position and the view's current bounds. Each
 * ACTION_MOVE rebuilds the bounds from that start, so rounding error never builds up. ACTION_UP or
 * ACTION_CANCEL settles the final bounds, but only when a callback is set. The optional
 * DragCallback hears the start, each bounds change before layout, and each move or end after
 * layout.
 */
package app.map.tool;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class TouchDragListener implements View.OnTouchListener {

  public interface DragCallback {
    void onDragStart();

    void onBoundsChanged(Rect bounds);

    void onDragMove(int l, int t, int r, int b);

    void onDragEnd(int l, int t, int r, int b);
  }

  private final View view;
  /**
   * These are raw screen coordinates of the touch-down. They stay meaningful while the view moves,
   * unlike coordinates local to the view.
   */
  private float downX, downY;
  private final Rect initialBounds = new Rect();
  private final Rect currentBounds = new Rect();
  private DragCallback callback;

  public TouchDragListener(View target) {
    this.view = target;
  }

  public void setCallback(DragCallback callback) {
    this.callback = callback;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getRawX();
        downY = event.getRawY();
        initialBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        currentBounds.set(initialBounds);
        if (callback != null) {
          callback.onDragStart();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Starting again from initialBounds makes the offset absolute. For example, down at
        // (100,200) and a move to (130,190) give dx 30 and dy -10 applied to the original rect,
        // whatever moves came between.
        currentBounds.set(initialBounds);
        // The int cast truncates toward zero, so a drift of 2.7 px counts as 2.
        int dx = (int) (event.getRawX() - downX);
        int dy = (int) (event.getRawY() - downY);
        currentBounds.offset(dx, dy);

        if (callback != null) {
          // The callback receives the shared currentBounds Rect before layout reads it, so a
          // callback that edits that Rect changes where the view lands.
          callback.onBoundsChanged(currentBounds);
          view.layout(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.bottom);
          callback.onDragMove(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.bottom);
        } else {
          view.layout(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.bottom);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (callback != null) {
          // If currentBounds is empty, falling back to the start bounds keeps the view from being
          // laid out at zero size.
          if (currentBounds.width() == 0 || currentBounds.height() == 0) {
            currentBounds.set(initialBounds);
          }
          callback.onBoundsChanged(currentBounds);
          view.layout(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.bottom);
          callback.onDragEnd(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.bottom);
        }
        break;
    }
    // Returning true consumes every event, so this listener keeps receiving the MOVE and UP events
    // of the gesture.
    return true;
  }
}
