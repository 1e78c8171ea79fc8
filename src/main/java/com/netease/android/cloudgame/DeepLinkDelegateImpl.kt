package com.netease.android.cloudgame

/** The app's delegate for outer links, set on the deep link service once consent is given. */
class DeepLinkDelegateImpl
