package database

import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.utils.StorageUtil
import java.io.File

/**
 * Tells the callbacks registered for a database name ("cache", "ncg_report") when that database
 * opens, when its tables change and when it closes. A callback registered while its database is
 * open hears onOpen at once. Calls come on the thread that reports the event (the main thread).
 */
object DataBaseRegistry {
    private val callbacks = LinkedHashMap<String, MutableList<DatabaseCallback>>()
    private val openDatabases = HashMap<String, AbstractDataBase>()

    /** File of the database [name] of the account [userId]. */
    @JvmStatic
    fun getDbPath(userId: String, name: String): String =
        File(StorageUtil.getDbDir(userId, true), "$name.db").absolutePath

    /** A database shared by all accounts lives in the app's database folder under its name. */
    @JvmStatic
    fun getDbPathByName(name: String): String = name

    @JvmStatic
    fun register(name: String, callback: DatabaseCallback) {
        val open = synchronized(this) {
            val list = callbacks.getOrPut(name) { ArrayList() }
            if (!list.contains(callback)) list.add(callback)
            openDatabases[name]
        }
        open?.let { callback.onOpen(it) }
    }

    @JvmStatic
    fun unregister(callback: DatabaseCallback) {
        synchronized(this) { callbacks.values.forEach { it.remove(callback) } }
    }

    private fun callbacksOf(db: AbstractDataBase): List<DatabaseCallback> =
        synchronized(this) { ArrayList(callbacks[db.databaseName].orEmpty()) }

    @JvmStatic
    fun onDatabaseReady(db: AbstractDataBase) {
        synchronized(this) { openDatabases[db.databaseName] = db }
        callbacksOf(db).forEach { it.onOpen(db) }
    }

    @JvmStatic
    fun onTablesChanged(db: AbstractDataBase, tables: Set<String>) {
        callbacksOf(db).forEach { it.onTablesChanged(db, tables) }
    }

    @JvmStatic
    fun onDatabaseClosed(db: AbstractDataBase) {
        synchronized(this) { openDatabases.remove(db.databaseName) }
        callbacksOf(db).forEach { it.onClose(db) }
    }
}
