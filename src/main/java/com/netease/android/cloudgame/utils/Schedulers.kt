package com.netease.android.cloudgame.utils

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The Rx scheduler for disk and database work. */
fun ioSchedulers(): Scheduler = Schedulers.io()

/** A resource id looked up by name is 0 when no resource has that name. */
fun Int.isValidResId(): Boolean = this != 0
