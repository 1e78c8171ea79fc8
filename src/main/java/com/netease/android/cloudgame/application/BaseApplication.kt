package com.netease.android.cloudgame.application

import android.app.Application

/** The app's Application: each build hands CGApp its [AppInfo]. */
abstract class BaseApplication : Application() {
    abstract val appInfo: AppInfo
}
