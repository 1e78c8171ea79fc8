/*
 * Gives floating windows a themed context that is also its own ViewModel owner. Its ViewModel
 * store and factory are created on first access and kept for as long as this context lives. Its
 * resources come from a configuration context built with the wrapped context's configuration. If
 * AutoSizeHelper is ready, they are passed once through resetResources and then cached.
 */
package com.netease.android.cloudgame.floatwindow

import android.content.Context
import android.content.res.Resources
import android.view.ContextThemeWrapper
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.netease.android.cloudgame.utils.AutoSizeHelper

internal class FloatContext(context: Context) : ContextThemeWrapper(context, FloatWindowStyleRes.styleResId), ViewModelStoreOwner, HasDefaultViewModelProviderFactory {

    private val viewModelStoreLazy = lazy { ViewModelStore() }

    override val viewModelStore: ViewModelStore
        get() = viewModelStoreLazy.value

    private val viewModelFactoryLazy = lazy { FloatViewModelFactory() }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactoryLazy.value

    private val resourcesLazy = lazy {
        val configuration = context.resources.configuration
        val ctx = createConfigurationContext(configuration)
        val res = ctx.resources
        if (AutoSizeHelper.isReady()) {
            AutoSizeHelper.resetResources(res)
        }
        res
    }

    override fun getResources(): Resources {
        return resourcesLazy.value
    }
}
