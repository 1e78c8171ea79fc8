/*
 * Abstract base that gives subclasses the coroutine main-dispatcher contract, which HandlerFactory
 * casts its scope to.
 */
package app.handler

import kotlinx.coroutines.MainCoroutineDispatcher

abstract class ScopeBase : MainCoroutineDispatcher()
