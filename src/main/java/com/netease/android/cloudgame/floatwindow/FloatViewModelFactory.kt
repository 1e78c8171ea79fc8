/*
 * Builds view models through a public constructor that takes a Boolean flag, always passed as
 * true, with an Application before it for AndroidViewModel subclasses. It falls back to the
 * standard AndroidViewModelFactory when no such constructor exists or when construction throws.
 */
package com.netease.android.cloudgame.floatwindow

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.netease.android.cloudgame.application.CGApp
import java.lang.reflect.Constructor
import kotlin.LazyThreadSafetyMode
import logging.Logger

class FloatViewModelFactory : ViewModelProvider.Factory {
    /**
     * Fetched only on first use, for the application that CGApp returns.
     */
    private val factory: ViewModelProvider.AndroidViewModelFactory by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = if (AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            findConstructor(modelClass, appConstructorTypes)
        } else {
            findConstructor(modelClass, booleanConstructorTypes)
        }
        // With no matching constructor, the class is built the standard way, with the Application
        // alone or with no arguments.
        if (constructor == null) return factory.create(modelClass)
        return try {
            if (AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
                constructor.newInstance(CGApp.getApplication(), true) as T
            } else {
                constructor.newInstance(true) as T
            }
        } catch (e: Exception) {
            Logger.error("FloatViewModelFactory", e)
            factory.create(modelClass)
        }
    }

    companion object {
        /**
         * Boolean::class.java is the primitive boolean type, so only constructors declaring a
         * non-null Kotlin Boolean match, not ones taking java.lang.Boolean.
         */
        private val appConstructorTypes = arrayOf<Class<*>>(Application::class.java, Boolean::class.java)
        private val booleanConstructorTypes = arrayOf<Class<*>>(Boolean::class.java)

        @Suppress("UNCHECKED_CAST")
        fun <T> findConstructor(clazz: Class<T>, types: Array<Class<*>>): Constructor<T>? {
            // Searches public constructors only; the parameter types must match exactly and in the
            // same order, with no subtype matching.
            for (constructor in clazz.constructors) {
                if (types.contentEquals(constructor.parameterTypes)) {
                    return constructor as Constructor<T>
                }
            }
            return null
        }
    }
}
