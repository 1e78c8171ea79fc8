package com.netease.android.cloudgame.crash

import android.content.Context
import android.content.ContextWrapper

/** The context Sentry is started with: the application's own, wrapped. */
class SentryContextWrapper(base: Context) : ContextWrapper(base)
