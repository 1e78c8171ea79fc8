/*
 * Holds one RecycledViewPool for tag grid views. Kept in an activity's ViewModelStore, it outlives
 * single views so grids can share recycled tag views. As a lifecycle observer it empties the pool
 * when the owner is destroyed.
 */
package com.netease.android.cloudgame.plugin.game.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import logging.Logger

class GamePoolViewModel : ViewModel(), DefaultLifecycleObserver {
    val gameTagPool: RecyclerView.RecycledViewPool by lazy {
        RecyclerView.RecycledViewPool().apply {
            // Allows up to 12 spare views of view type 0 to be kept for reuse.
            setMaxRecycledViews(0, 12)
        }
    }

    /**
     * These overrides only call super and add no behaviour.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.info(TAG, "$owner onDestroy")
        // Emptying the pool drops the views it holds, so they do not outlive the destroyed owner's
        // context.
        gameTagPool.clear()
    }

    companion object {
        private const val TAG = "GamePoolViewModel"
    }

}
