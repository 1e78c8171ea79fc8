/*
 * Contract for an overlay view: positioning, enter or exit animation, and showing.
 */
package app.contract;

import android.view.View;

public interface Overlay {

    View getView();

    void setPosition(int stateEnd);

    void animate(boolean enter, boolean animated, Runnable runnable);

    void show();
}
