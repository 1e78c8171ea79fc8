package app.handler

import kotlinx.coroutines.t1_2

/**
 * Common type that HandlerFactory casts its main-looper HandlerScope to.
 */
abstract class ScopeBase : t1_2()
