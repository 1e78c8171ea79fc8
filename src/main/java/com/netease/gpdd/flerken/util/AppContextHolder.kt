/*
 * Holds the application Context; reading app before assignment throws.
 */
package com.netease.gpdd.flerken.util

import android.content.Context

internal object AppContextHolder {

    lateinit var app: Context
}
