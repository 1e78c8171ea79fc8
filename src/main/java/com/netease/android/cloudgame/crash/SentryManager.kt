/*
 * Keeps Sentry settings in one shared object so the SDK can be started twice: init stores the DSN,
 * environment, release, event processor and caller callback, then starts Sentry with its tracing
 * and breadcrumb features off, and reinit starts it again from the same stored values with those
 * features on. Both paths go through option callbacks that record the options object, so
 * setReleaseSuffix can later change its release. init must run first, because reinit does nothing
 * until an application is stored. After a restart, reinit replays the last scope callback and user
 * onto the new scope.
 */
package com.netease.android.cloudgame.crash

import android.app.Application
import android.os.Build
import android.util.Log
import io.sentry.EventProcessor
import io.sentry.ILogger
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.User
import logging.Logger

object SentryManager {

    /**
     * Written by init and read by both configure functions each time Sentry builds its options.
     */
    private var dsn: String? = null
    private var environment: String? = null
    private var release: String? = null
    /**
     * Appended to release; release "1.2" with suffix "-beta" gives "1.2-beta", and the empty
     * default leaves release unchanged.
     */
    private var releaseSuffix: String = ""
    private var user: User? = null
    /**
     * Only the most recent callback is kept, and reinit replays it.
     */
    private var scopeCallback: ScopeCallback? = null
    private var optionsCallback: Sentry.OptionsConfiguration<SentryAndroidOptions>? = null
    private var application: Application? = null
    private var eventProcessor: EventProcessor? = null

    /**
     * The options object from the last configure call; setReleaseSuffix writes through it.
     */
    private var options: SentryAndroidOptions? = null

    /**
     * Records the options, applies the disabled profile, then runs the caller's callback last so
     * it can override any of those settings.
     */
    private class InitCallback(
        private val callback: Sentry.OptionsConfiguration<SentryAndroidOptions>?
    ) : Sentry.OptionsConfiguration<SentryAndroidOptions> {
        override fun configure(it: SentryAndroidOptions) {
            SentryManager.options = it
            configureDisabled(it)
            callback?.configure(it)
        }
    }

    /**
     * Order matters: the enabled profile first, then the callback stored by init, then the one
     * passed to reinit, so each later step can override the earlier ones.
     */
    private class ReinitCallback(
        private val callback: Sentry.OptionsConfiguration<SentryAndroidOptions>?
    ) : Sentry.OptionsConfiguration<SentryAndroidOptions> {
        override fun configure(it: SentryAndroidOptions) {
            SentryManager.options = it
            configureEnabled(it)
            optionsCallback?.configure(it)
            callback?.configure(it)
        }
    }

    /**
     * Captures one user when built, unlike CurrentUserScope, which reads the field when it runs.
     */
    private class UserScopeCallback(
        private val user: User
    ) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setUser(user)
        }
    }

    // Applies the currently stored user to the scope.
    private object CurrentUserScope : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setUser(user)
        }
    }

    /**
     * Sends SDK diagnostics to Logger under the tag "Sentry": DEBUG, INFO and WARNING go to info,
     * and every other level goes to error.
     */
    private class SentryLogger : ILogger {

        override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
            // Formats the message with String.format, then hands it to the throwable overload.
            log(level, String.format(message, *args), throwable)
        }

        override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
            when (level) {
                SentryLevel.DEBUG,
                SentryLevel.INFO,
                SentryLevel.WARNING -> Logger.info("Sentry", message, Log.getStackTraceString(throwable))
                SentryLevel.ERROR -> Logger.error("Sentry", message, Log.getStackTraceString(throwable))
                else -> Logger.error("Sentry", message, Log.getStackTraceString(throwable))
            }
        }

        override fun log(level: SentryLevel, message: String, vararg args: Any?) {
            when (level) {
                SentryLevel.DEBUG,
                SentryLevel.INFO,
                SentryLevel.WARNING -> Logger.info("Sentry", String.format(message, *args))
                SentryLevel.ERROR -> Logger.error("Sentry", String.format(message, *args))
                else -> Logger.error("Sentry", String.format(message, *args))
            }
        }

        override fun isEnabled(level: SentryLevel?): Boolean {
            // True for null or any level above DEBUG, so DEBUG messages are reported as disabled.
            return level == null || level > SentryLevel.DEBUG
        }
    }

    /**
     * Turns on tracing and the breadcrumb, view hierarchy and lifecycle features; frames tracking
     * is on only for API 26 and later.
     */
    private fun configureEnabled(options: SentryAndroidOptions) {
        options.dsn = dsn
        options.environment = environment
        options.release = "${release}${releaseSuffix}"
        options.isEnableScopeSync = true
        options.isEnableFramesTracking = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        options.isAttachViewHierarchy = true
        options.isEnableSystemEventBreadcrumbs = true
        options.isEnableUserInteractionTracing = true
        options.isEnableUserInteractionBreadcrumbs = true
        options.isEnableAutoActivityLifecycleTracing = true
        options.isEnableActivityLifecycleTracingAutoFinish = true
        options.isEnableActivityLifecycleBreadcrumbs = true
        options.setEnableTracing(true)
        // Samples about one transaction in a hundred.
        options.tracesSampleRate = 0.01
        options.setLogger(SentryLogger())
        eventProcessor?.let {
            options.addEventProcessor(it)
        }
    }

    /**
     * Sets the same DSN, environment, release, logger and processor as configureEnabled, with
     * every feature switch off.
     */
    private fun configureDisabled(options: SentryAndroidOptions) {
        options.dsn = dsn
        options.environment = environment
        options.release = "${release}${releaseSuffix}"
        options.isEnableScopeSync = false
        options.isEnableFramesTracking = false
        options.isAttachViewHierarchy = false
        options.isEnableSystemEventBreadcrumbs = false
        options.isEnableUserInteractionTracing = false
        options.isEnableUserInteractionBreadcrumbs = false
        options.isEnableAutoActivityLifecycleTracing = false
        options.isEnableActivityLifecycleTracingAutoFinish = false
        options.isEnableActivityLifecycleBreadcrumbs = false
        options.setEnableTracing(false)
        options.setLogger(SentryLogger())
        eventProcessor?.let {
            options.addEventProcessor(it)
        }
    }

    /**
     * Stores every argument before starting the SDK, because the option callbacks and a later
     * reinit read these fields.
     */
    fun init(
        app: Application, dsn: String, environment: String,
        release: String, eventProcessor: EventProcessor? = null,
        callback: Sentry.OptionsConfiguration<SentryAndroidOptions>? = null,
    ) {
        application = app
        SentryManager.dsn = dsn
        SentryManager.environment = environment
        SentryManager.release = release
        SentryManager.eventProcessor = eventProcessor
        optionsCallback = callback
        SentryAndroid.init(SentryContextWrapper(app), InitCallback(callback))
    }

    fun reinit(callback: Sentry.OptionsConfiguration<SentryAndroidOptions>? = null) {
        // Returns without doing anything if init has not stored an application.
        val app = application ?: return
        SentryAndroid.init(app, ReinitCallback(callback))
        // Restarting the SDK gives a fresh scope, so the stored callback and user are applied
        // again.
        scopeCallback?.let { Sentry.configureScope(it) }
        user?.let { Sentry.configureScope(UserScopeCallback(it)) }
    }

    fun addScopeCallback(callback: ScopeCallback) {
        // Replaces any earlier callback; only this one is replayed after reinit.
        scopeCallback = callback
        Sentry.configureScope(callback)
    }

    fun setUser(userId: String) {
        // The user carries only the id; it is stored so that reinit can reapply it.
        val user = User().apply {
            this.id = userId
        }
        SentryManager.user = user
        Sentry.configureScope(CurrentUserScope)
    }

    fun setReleaseSuffix(suffix: String) {
        releaseSuffix = suffix
        // Takes effect now only if options were already configured; otherwise the suffix is used
        // by the next init or reinit.
        options?.release = "${release}${releaseSuffix}"
    }
}
