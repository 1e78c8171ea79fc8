/*
 * Declares factories for overlay views and for presenters that run a view for a lifecycle owner in
 * landscape or portrait, plus access to their RoomApi config.
 */
package app.contract;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.res2.BaseCallback;
import com.netease.android.cloudgame.presenter.AbstractViewPresenter;

/**
 * Contract for presenter/view creation.
 */
public interface PresenterProvider extends BaseCallback {
    
    Overlay createPresenterView(Context context);
    Overlay createSelectorView(Context context, boolean onlyGrid);
    AbstractViewPresenter createPresenter(LifecycleOwner owner, boolean isLandscape, View view);
    RoomApi getPresenterConfig();
}
