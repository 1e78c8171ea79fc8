/*
 * Receives pointer down, move and up events with float coordinates.
 */
package gesture;

public interface TouchCallback {
    void onPointerDown(float x, float y);

    boolean onPointerMove(float distanceX, float distanceY, float absD, float x, float y);

    void onPointerUp(float x, float y);
}
