/*
 * Wraps a JSONObject of game metadata and keeps all field access in static helpers that read keys
 * named after MetaKey entries, falling back to an empty string or 0 when a key is missing. wrap is
 * the only way to build an instance, and the wrapped object is held as-is, so setFileLength on it
 * changes what every wrapper sees. toString, equals and hashCode delegate to the companion helpers
 * on that object.
 */
package app.recommend

import com.netease.android.cloudgame.plugin.game.model.MetaKey
import org.json.JSONObject

/**
 *
 * Update its value use [setFileLength].
 * */
class GameMetaInfo private constructor(json: JSONObject) {

    companion object {
      @JvmStatic
      fun getGameCode(json: JSONObject): String {
        return json.optString(MetaKey.gameCode.name, "")
      }

      @JvmStatic
      fun getPackageName(json: JSONObject): String {
        return json.optString(MetaKey.packageName.name, "")
      }

      @JvmStatic
      fun getStartTime(json: JSONObject): Long {
        return json.optLong(MetaKey.startTime.name, 0)
      }

      @JvmStatic
      fun getUrl(json: JSONObject): String {
        return json.optString(MetaKey.url.name, "")
      }

      @JvmStatic
      fun getFileLength(json: JSONObject): Long {
        return json.optLong(MetaKey.fileLenth.name, 0)
      }

      @JvmStatic
      fun setFileLength(json: JSONObject, value: Long) {
        json.put(MetaKey.fileLenth.name, value)
      }

      @JvmStatic
      fun isValid(json: JSONObject): Boolean {
        // A missing key reads as empty, so if any one of url, game code or package name is absent
        // the info is invalid.
        return getUrl(json).isNotEmpty() && getGameCode(json).isNotEmpty() && getPackageName(json).isNotEmpty()
      }

      @JvmStatic
      fun toJsonString(json: JSONObject): String {
        return json.toString()
      }

      @JvmStatic
      fun unwrap(other: JSONObject): JSONObject {
        return other
      }

      @JvmStatic
      fun wrap(json: JSONObject): GameMetaInfo {
        return GameMetaInfo(json)
      }

      @JvmStatic
      fun equalsJson(lhs: JSONObject, rhs: Any?): Boolean {
        if (rhs !is GameMetaInfo) {
          return false
        }
        // JSONObject does not override equals, so two wrappers match only when they share the same
        // instance.
        if (lhs != rhs.json) {
          return false
        }
        return true
      }

      @JvmStatic
      fun hashCodeJson(json: JSONObject): Int {
        return json.hashCode()
      }
    }

    val json: JSONObject

    init {
      this.json = json
    }

    override fun toString(): String = toJsonString(json)

    override fun equals(other: Any?): Boolean = equalsJson(json, other)

    override fun hashCode(): Int = hashCodeJson(json)

}
