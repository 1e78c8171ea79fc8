/*
 * Base for sheet-music view presenters bound to a lifecycle owner and a view, requiring subclasses
 * to handle the panel being shown and hidden.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.netease.android.cloudgame.presenter.AbstractViewPresenter;

public abstract class SheetMusicBasePresenter extends AbstractViewPresenter {
    public SheetMusicBasePresenter(LifecycleOwner iLifecycleOwner, View view) {
        super(iLifecycleOwner, view);
    }

    public abstract void onPanelShow();

    public abstract void onPanelHide();
}
