/*
 * Base for presenters that each drive one view. It keeps the lifecycle owner and view it is given,
 * and reads the context from the view once, at construction. It tracks an attached flag that
 * onAttach sets and onDetach clears. Overrides of these hooks must call super so that isAttached
 * stays accurate for async callbacks.
 */
package com.netease.android.cloudgame.presenter;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import logging.Logger;

public abstract class AbstractViewPresenter {

    private final String tag = "AbstractViewPresenter";

    private final LifecycleOwner lifecycleOwner;
    private final View view;
    /**
     * Changed only by onAttach and onDetach; async results in subclasses check it before they
     * touch views.
     */
    private boolean attached;

    public AbstractViewPresenter(LifecycleOwner lifecycleOwner, View view) {
        this.lifecycleOwner = lifecycleOwner;
        this.view = view;
        this.context = view.getContext();
    }

    private Context context;

    protected final LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * 实现的view
     */
    public final View getView() {
        return this.view;
    }

    public void onAttach() {
        Logger.info(tag, this + ", onAttach");
        attached = true;
    }

    public void onDetach() {
        Logger.info(tag, this + ", onDetach");
        attached = false;
    }

    public final boolean isAttached() {
        return attached;
    }

    protected final Context getContext() {
        return context;
    }
}
