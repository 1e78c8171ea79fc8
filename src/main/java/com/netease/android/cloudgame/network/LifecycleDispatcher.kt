package com.netease.android.cloudgame.network

import releasable.Releasable

/** Lets go of what an owner holds for its screen: every field marked @Releasable is set to null. */
object LifecycleDispatcher {
    @JvmStatic
    fun release(owner: Any) {
        var cls: Class<*>? = owner.javaClass
        while (cls != null) {
            for (field in cls.declaredFields) {
                if (field.isAnnotationPresent(Releasable::class.java) && !field.type.isPrimitive) {
                    field.isAccessible = true
                    field.set(owner, null)
                }
            }
            cls = cls.superclass
        }
    }
}
