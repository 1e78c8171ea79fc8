/*
 * Drives a lifecycle registry from a view's attach events. It starts CREATED, goes to RESUMED on
 * attach and ends DESTROYED on the first detach.
 */
package com.netease.android.cloudgame.commonui.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/** A lifecycle that follows a view: resumed while it is attached to a window, destroyed when it leaves. */
public class ViewLifecycleOwner implements LifecycleOwner, View.OnAttachStateChangeListener {

    /**
     * createUnsafe skips the registry's main-thread checks.
     */
    private final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

    public ViewLifecycleOwner(View view) {
        registry.setCurrentState(Lifecycle.State.CREATED);
        view.addOnAttachStateChangeListener(this);
        // A view that is already attached gets no attach callback, so the state is moved to
        // RESUMED here.
        if (view.isAttachedToWindow()) onViewAttachedToWindow(view);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull View v) {
        // DESTROYED is final: once the view has detached, a later attach leaves the lifecycle
        // destroyed.
        if (registry.getCurrentState() != Lifecycle.State.DESTROYED) {
            registry.setCurrentState(Lifecycle.State.RESUMED);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull View v) {
        registry.setCurrentState(Lifecycle.State.DESTROYED);
        v.removeOnAttachStateChangeListener(this);
    }
}
