package com.netease.android.cloudgame.commonui.dialog

/** Same enum as [BaseDialog.WindowMode], for the files of this package that name it unqualified. */
typealias WindowMode = BaseDialog.WindowMode
