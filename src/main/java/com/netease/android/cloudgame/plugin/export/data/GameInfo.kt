/*
 * Models one game as Gson reads it from the server. Every field is bound to a JSON key through
 * SerializedName, and field initializers serve as defaults for keys the response leaves out. Some
 * fields are @JvmField so Java code reaches them directly, and the rest sit behind getters. A few
 * methods derive answers from nested objects: Params for launch options and GameFree for a
 * free-play window, alongside UpdatingInfo, SharePcInfo and GameDownloadInfo. Identity rests on
 * gameCode alone through equals and hashCode. getResolvedOpenAction hands the two open-action
 * fields and gameCode to ChatSettings.resolveValue.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.utils.equalsNonEmpty

open class GameInfo {

    /**
     * Several private fields, such as this one, carousels and description, are bound by Gson but
     * have no getter in this class.
     */
    @SerializedName("bg")
    private var background: String? = null

    @SerializedName("carousels")
    private var carousels: ArrayList<String>? = null

    @SerializedName("cover")
    @JvmField var cover: String? = null

    /**
     * Typed as a list of Any, so Gson fills it with whatever JSON element types arrive (strings,
     * maps, numbers) rather than one fixed type.
     */
    @SerializedName("description")
    private var description: ArrayList<Any>? = null

    @SerializedName("game_code")
    @JvmField var gameCode: String? = null

    @SerializedName("game_id")
    @JvmField var gameId: String? = null

    @SerializedName("icon")
    @JvmField var icon: String? = null

    @SerializedName("name")
    @JvmField var name: String? = null

    @SerializedName("game_type")
    @JvmField var gameType: String? = null

    @SerializedName("game_download_info")
    @JvmField var gameDownloadInfo: GameDownloadInfo? = null

    @SerializedName("platforms")
    private var platforms: ArrayList<String>? = null

    @SerializedName("runningbg")
    private var runningBackground: String? = null

    @SerializedName("status")
    @JvmField var status: String? = null

    @SerializedName("summary")
    @JvmField var summary: String? = null

    @SerializedName("tag_code")
    @JvmField var tagCode: String? = null

    @SerializedName("tags")
    @JvmField var tags: ArrayList<String>? = null

    /**
     * This is a nullable Boolean, so an absent key leaves null rather than false, and no getter
     * here reads it.
     */
    @SerializedName("main")
    private var main: Boolean? = null

    /**
     * Defaults to "this_game" when the key is missing. resolveValue maps any value other than the
     * two cloud targets to the game's own gameCode.
     */
    @SerializedName("game_open_action")
    @JvmField var gameOpenAction: String? = "this_game"

    /**
     * Defaults to an empty string, not null. resolveValue substitutes its fallback only for null,
     * so a cloud action left at this default resolves to an empty string.
     */
    @SerializedName("game_open_action_game_code")
    @JvmField var gameOpenActionGameCode: String? = ""

    @SerializedName("updating_info")
    private var updatingInfo: UpdatingInfo? = null

    @SerializedName("live_can_control")
    private var liveCanControl: Boolean = false

    @SerializedName("pc_free_account_msg")
    private var pcFreeAccountMsg: String? = null

    @SerializedName("sharepc_info")
    @JvmField var sharepcInfo: SharePcInfo? = null

    /**
     * Two per-minute coin figures are sent side by side. Each reads 0 when its key is missing, and
     * the class does no arithmetic on them.
     */
    @SerializedName("ori_coins_consume_per_minute")
    @JvmField var oriCoinsConsumePerMinute = 0

    @SerializedName("coins_consume_per_minute")
    @JvmField var coinsConsumePerMinute = 0

    @SerializedName("game_free")
    @JvmField var gameFree: GameFree? = null

    /**
     * Null when the response has no "params" object, and then every Params-based check in this
     * class returns false.
     */
    @SerializedName("params")
    @JvmField var params: Params? = null

    @SerializedName("reservation_status")
    @JvmField var reservationStatus: String? = null

    @SerializedName("reservation_url_mobile")
    private var reservationUrlMobile: String? = null

    @SerializedName("need_login_under_reservation")
    private var needLoginUnderReservation = false

    /**
     * Starts as an empty list rather than null, so getSpecialTags needs no null handling when the
     * key is absent.
     */
    @SerializedName("special_tags")
    private var specialTags: List<String> = listOf()

    @SerializedName("need_realname")
    private var needRealname = false

    @SerializedName("force_realname")
    private var forceRealname = false

    @SerializedName("underage_limit")
    private var underageLimit = false

    @SerializedName("no_input_detect")
    private var noInputDetect = false

    @SerializedName("coin_only")
    private var coinOnly = false

    @SerializedName("open_type")
    @JvmField var openType = 0

    @SerializedName("open_content")
    @JvmField var openContent: String? = ""

    @SerializedName("enable_gps")
    private var enableGps: Boolean = false

    @SerializedName("enable_send_clipboard")
    private var enableSendClipboard: Boolean = false

    @SerializedName("enable_shake")
    private var enableShake = false

    @SerializedName("gps_tips")
    private var gpsTips: String? = ""

    @SerializedName("account_protection")
    private var accountProtection: Boolean = false

    @SerializedName("is_limit_time")
    private var limitTime: Boolean = false

    @SerializedName("is_ultimate")
    private var ultimate: Boolean = false

    @SerializedName("is_ultimate_limit_time")
    private var ultimateLimitTime: Boolean = false

    @SerializedName("ultimate_free_limit_time_seconds")
    private var ultimateFreeLimitTimeSeconds = 0

    /**
     * Video and audio default to on when the key is missing. Every other Boolean flag in this
     * class defaults to false.
     */
    @SerializedName("enable_game_video")
    private var enableGameVideo = true

    @SerializedName("enable_game_audio")
    private var enableGameAudio = true

    @SerializedName("blu_ray_switch")
    private var bluRaySwitch = false

    @SerializedName("min_latency_limit_switch")
    private var minLatencyLimitSwitch = false

    @SerializedName("skip_detail_page")
    private var skipDetailPage = false

    @SerializedName("jump_icon")
    @JvmField var jumpIcon: String? = null

    @SerializedName("jump_link")
    @JvmField var jumpLink: String? = null

    @SerializedName("jump_link_text")
    @JvmField var jumpLinkText: String? = null

    @SerializedName("jump_text")
    @JvmField var jumpText: String? = null

    @SerializedName("support_recording")
    private var supportRecording = false

    @SerializedName("manual_archive")
    private var manualArchive = false

    @SerializedName("qq_game_app_id")
    private var qqGameAppId: String? = null

    @SerializedName("recording_download_limit")
    private var recordingDownloadLimit = 0

    /**
     * The defaults of 480 and 120 apply only when the response omits these keys, and the class
     * passes both through unchanged.
     */
    @SerializedName("no_op_duration1")
    private var noOpDuration1 = 480

    @SerializedName("no_op_duration2")
    private var noOpDuration2 = 120

    /** Under reservation, only users with one of whitelistTags may play. */
    @SerializedName("whitelist_only")
    private var whitelistOnly = false

    @SerializedName("whitelist_tags")
    private var whitelistTags: List<String>? = null

    /** Why the game is blocked or restricted for this user ("blocked", "restricted"), and the tip shown. */
    @SerializedName("limit_type")
    private var limitType: String? = null

    @SerializedName("limit_tip")
    private var limitTip: String? = null

    @SerializedName("status_tip")
    private var statusTip: String? = null

    /** Launch data of a QQ mini game, handed on in its ticket. */
    @SerializedName("start_param")
    private var startParam: String? = null

    fun isWhitelistOnly(): Boolean = whitelistOnly

    /**
     * Turns an absent or null whitelist into an empty list, so callers can iterate without a null
     * check.
     */
    fun getWhitelistTags(): List<String> = whitelistTags ?: listOf()

    fun getLimitType(): String? = limitType

    fun getLimitTip(): String? = limitTip

    fun getStatusTip(): String? = statusTip

    fun getStartParam(): String? = startParam

    fun isMinLatencyLimitSwitch(): Boolean {
        return minLatencyLimitSwitch
    }

    fun isNeedLoginUnderReservation(): Boolean {
        return needLoginUnderReservation
    }

    fun isNeedRealname(): Boolean {
        return needRealname
    }

    fun isNoInputDetect(): Boolean {
        return noInputDetect
    }

    fun getNoOpDuration1(): Int {
        return noOpDuration1
    }

    fun getNoOpDuration2(): Int {
        return noOpDuration2
    }

    fun getOpenContent(): String? {
        return openContent
    }

    fun getOpenType(): Int {
        return openType
    }

    fun getOriCoinsConsumePerMinute(): Int {
        return oriCoinsConsumePerMinute
    }

    fun getParams(): Params? {
        return params
    }

    fun getQqGameAppId(): String? {
        return qqGameAppId
    }

    fun getRecordingDownloadLimit(): Int {
        return recordingDownloadLimit
    }

    fun getReservationStatus(): String? {
        return reservationStatus
    }

    fun getReservationUrlMobile(): String? {
        return reservationUrlMobile
    }

    fun getSharepcInfo(): SharePcInfo? {
        return sharepcInfo
    }

    fun isSkipDetailPage(): Boolean {
        return skipDetailPage
    }

    fun getSpecialTags(): List<String> {
        return specialTags
    }

    fun getStatus(): String? {
        return status
    }

    fun getSummary(): String? {
        return summary
    }

    fun isSupportRecording(): Boolean {
        return supportRecording
    }

    fun getTagCode(): String? {
        return tagCode
    }

    fun getTags(): ArrayList<String>? {
        return tags
    }

    fun getUltimateFreeLimitTimeSeconds(): Int {
        return ultimateFreeLimitTimeSeconds
    }

    fun isUnderageLimit(): Boolean {
        return underageLimit
    }

    fun getUpdatingInfo(): UpdatingInfo? {
        return updatingInfo
    }

    fun isManualArchive(): Boolean {
        return manualArchive
    }

    fun isAccountProtection(): Boolean {
        return accountProtection
    }

    fun isBallGame(): Boolean {
        // True only when params exist and their restart switch is exactly "ball". With null params
        // the comparison becomes null == "ball", which is false.
        return params?.getRestartGameSwitch() == "ball"
    }

    /**
     * A cloud-PC action with a null target code gives "cloud_pc", and the same action with code
     * "abc" gives "abc". Any action that is neither cloud target gives gameCode.
     */
    fun getResolvedOpenAction(): String? {
        return ChatSettings.resolveValue(
            gameOpenAction,
            gameOpenActionGameCode,
            gameCode
        )
    }

    fun isBluRaySupported(): Boolean {
        // Reads the capability from params and does not depend on the bluRaySwitch field. Without
        // params it returns false.
        return params?.isSupportsBluRay() == true
    }

    fun isBluRaySwitch(): Boolean {
        return bluRaySwitch
    }

    fun isGameFreeNow(): Boolean {
        // False when the response carried no free-play window; otherwise GameFree decides.
        return gameFree?.isWithinFreeTime() ?: false
    }

    fun getCoinsConsumePerMinute(): Int {
        return coinsConsumePerMinute
    }

    fun isLimitTime(): Boolean {
        return limitTime
    }

    fun getCover(): String? {
        return cover
    }

    fun isCoinOnly(): Boolean {
        return coinOnly
    }

    fun isEnableSendClipboard(): Boolean {
        return enableSendClipboard
    }

    fun hasPchighTag(): Boolean {
        // Needs an exact, case-sensitive match on the "pchigh" entry. A null tag list gives false.
        return tags?.contains("pchigh") ?: false
    }

    /**
     * Null or any other type than GameInfo gives false. Keep this and
     * hashCode both based on gameCode.
     */
    override fun equals(other: Any?): Boolean {
        // The `is` check admits subclasses as well, so the runtime class never matters, only the
        // two gameCode values.
        return other is GameInfo && gameCode.equalsNonEmpty(other.gameCode)
    }

    fun isUltimate(): Boolean {
        return ultimate
    }

    fun isEnableGameAudio(): Boolean {
        return enableGameAudio
    }

    fun isEnableGameVideo(): Boolean {
        return enableGameVideo
    }

    fun isUltimateLimitTime(): Boolean {
        return ultimateLimitTime
    }

    fun isEnableGps(): Boolean {
        return enableGps
    }

    fun isEnableShake(): Boolean {
        return enableShake
    }

    fun isForceRealname(): Boolean {
        return forceRealname
    }

    fun getPcFreeAccountMsg(): String? {
        return pcFreeAccountMsg
    }

    fun getGameCode(): String? {
        return gameCode
    }

    fun getGameDownloadInfo(): GameDownloadInfo? {
        return gameDownloadInfo
    }

    fun getGameFree(): GameFree? {
        return gameFree
    }

    fun getGameId(): String? {
        return gameId
    }

    fun getIcon(): String? {
        return icon
    }

    fun getName(): String? {
        return name
    }

    fun getGameOpenAction(): String? {
        return gameOpenAction
    }

    fun getGameOpenActionGameCode(): String? {
        return gameOpenActionGameCode
    }

    fun getGameType(): String? {
        return gameType
    }

    fun getGpsTips(): String? {
        return gpsTips
    }

    fun getJumpIcon(): String? {
        return jumpIcon
    }

    fun getJumpLink(): String? {
        return jumpLink
    }

    fun getJumpLinkText(): String? {
        return jumpLinkText
    }

    fun getJumpText(): String? {
        return jumpText
    }

    /**
     * gameCode drives equals and hashCode. Changing it while the object sits in a HashSet, or
     * serves as a HashMap key, leaves it filed under the old hash.
     */
    fun setGameCode(gameCode: String?) {
        this.gameCode = gameCode
    }

    fun setGameId(gameId: String?) {
        this.gameId = gameId
    }

    fun setIcon(icon: String?) {
        this.icon = icon
    }

    /**
     * The parameter is named gameName, but it writes name, which toString prints second.
     */
    fun setName(gameName: String?) {
        this.name = gameName
    }

    /**
     * Together with setGameOpenActionGameCode, this changes what getResolvedOpenAction returns,
     * because both fields feed ChatSettings.resolveValue.
     */
    fun setGameOpenAction(gameOpenAction: String?) {
        this.gameOpenAction = gameOpenAction
    }

    fun setGameOpenActionGameCode(gameOpenActionGameCode: String?) {
        this.gameOpenActionGameCode = gameOpenActionGameCode
    }

    fun setGameType(gameType: String?) {
        this.gameType = gameType
    }

    fun setLimitTime(limitTime: Boolean) {
        this.limitTime = limitTime
    }

    fun setOpenContent(openContent: String?) {
        this.openContent = openContent
    }

    fun setOpenType(openType: Int) {
        this.openType = openType
    }

    fun setSkipDetailPage(skipDetailPage: Boolean) {
        this.skipDetailPage = skipDetailPage
    }

    fun setStatus(status: String?) {
        this.status = status
    }

    override fun hashCode(): Int {
        // A null gameCode hashes to 0 through Kotlin's nullable hashCode, so all code-less games
        // share one bucket.
        return gameCode.hashCode()
    }

    override fun toString(): String {
        // Joins code, name and type with commas and prints "null" for any missing part, so an
        // empty instance gives "null,null,null".
        return "$gameCode,$name,$gameType"
    }

    /**
     * Launch options nested under the "params" key. isBallGame and isBluRaySupported on the outer
     * class read from here.
     */
    class Params {
        @SerializedName("startgame_tips")
        private var startGameTips: String? = null

        @SerializedName("startgame_gogamecode")
        private var startGameGoCode: String? = null

        @SerializedName("startgame_go_btn")
        private var startGameGoButton: String? = null

        @SerializedName("is_support_bluray")
        private var supportsBluRay = false

        @SerializedName("is_game_fullscreen")
        private var gameFullscreen = false

        @SerializedName("restart_game_switch")
        private var restartGameSwitch: String? = null

        @SerializedName("piano_key")
        @JvmField var pianoKey: String? = null

        @SerializedName("need_select_quality")
        private var needSelectQuality = false

        @SerializedName("map_url")
        private var mapUrl: String? = null

        @SerializedName("wardrobe_code")
        private var wardrobeCode: String? = null

        @SerializedName("wardrobe_name")
        private var wardrobeName: String? = null

        fun getMapUrl(): String? {
            return mapUrl
        }

        fun isNeedSelectQuality(): Boolean {
            return needSelectQuality
        }

        fun getPianoKey(): String? {
            return pianoKey
        }

        fun getStartGameGoButton(): String? {
            return startGameGoButton
        }

        fun getStartGameGoCode(): String? {
            return startGameGoCode
        }

        fun getRestartGameSwitch(): String? {
            return restartGameSwitch
        }

        fun getStartGameTips(): String? {
            return startGameTips
        }

        fun getWardrobeCode(): String? {
            return wardrobeCode
        }

        fun getWardrobeName(): String? {
            return wardrobeName
        }

        fun isGameFullscreen(): Boolean {
            return gameFullscreen
        }

        fun isSupportsBluRay(): Boolean {
            return supportsBluRay
        }
    }

    /**
     * Two counts under "updating_info", each 0 when its key is missing.
     */
    class UpdatingInfo {
        @SerializedName("size")
        private var size: Int = 0

        @SerializedName("duration_as_seconds")
        private var durationAsSeconds: Int = 0

        fun getDurationAsSeconds(): Int {
            return durationAsSeconds
        }

        fun getSize(): Int {
            return size
        }
    }

    /**
     * Share information under "sharepc_info". Gson reads articleContent, but this class has no
     * getter for it.
     */
    class SharePcInfo {
        @SerializedName("nickname")
        @JvmField var nickname: String? = null

        @SerializedName("article_id")
        @JvmField var articleId: String? = null

        @SerializedName("article_content")
        private var articleContent: String? = null

        fun getArticleId(): String? {
            return articleId
        }

        fun getNickname(): String? {
            return nickname
        }
    }

    /**
     * Download details under "game_download_info", all nullable strings, each with a matching
     * getter.
     */
    class GameDownloadInfo {
        @SerializedName("action")
        @JvmField var action: String? = null

        @SerializedName("text")
        @JvmField var text: String? = null

        @SerializedName("url")
        @JvmField var url: String? = null

        @SerializedName("pkgname")
        @JvmField var packageName: String? = null

        fun getAction(): String? {
            return action
        }

        fun getText(): String? {
            return text
        }

        fun getUrl(): String? {
            return url
        }

        fun getPackageName(): String? {
            return packageName
        }
    }

    /**
     * A free-play window given as three server-sent numbers. isWithinFreeTime compares them only
     * with one another, never with the device clock.
     */
    class GameFree {
        @SerializedName("begin_time")
        private var beginTime: Long = 0

        @SerializedName("end_time")
        private var endTime: Long = 0

        @SerializedName("current_time")
        private var currentTime: Long = 0

        fun getBeginTime(): Long {
            return beginTime
        }

        fun getEndTime(): Long {
            return endTime
        }

        fun isWithinFreeTime(): Boolean {
            // A zero end time or current time means there is no window. The bounds are strict:
            // with begin 100 and end 200, a current time of 150 counts as free, but 100 or 200
            // does not.
            return endTime != 0L && currentTime != 0L && currentTime > beginTime && endTime > currentTime
        }
    }
}
