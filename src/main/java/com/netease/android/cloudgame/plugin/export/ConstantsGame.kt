package com.netease.android.cloudgame.plugin.export

/** Values of the game server's fields (game status, play target, cloud PC codes, ...) and checks on them. */
object ConstantsGame {

    private val UNSUPPORTED_TYPES = setOf("unsupported", "h5")

    /** A game type this client cannot start. */
    @JvmStatic
    fun isUnsupportedType(type: String?) = type != null && type in UNSUPPORTED_TYPES

    @JvmStatic
    fun isUnsupportedGameType(type: String?) = isUnsupportedType(type)

    /** Where a game's play button leads: the game itself, a cloud phone or a cloud PC. */
    object PlayTarget {
        const val thisGame = "this_game"
        const val cloudMobile = "cloud_mobile"
        const val cloudPc = "cloud_pc"
        const val THIS_GAME = thisGame
        const val CLOUD_MOBILE = cloudMobile
        const val CLOUD_PC = cloudPc

        @JvmStatic
        fun getThisGame() = thisGame

        @JvmStatic
        fun getCloudMobile() = cloudMobile

        @JvmStatic
        fun getCloudPc() = cloudPc
    }

    /** A game's status. */
    object GameStatus {
        const val normal = "normal"
        const val download = "download"

        @JvmStatic
        fun normal() = normal

        @JvmStatic
        fun online() = "online"

        @JvmStatic
        fun offline() = "offline"

        @JvmStatic
        fun maintain() = "maintain"

        @JvmStatic
        fun reserve() = "reserve"

        @JvmStatic
        fun testing() = "testing"

        @JvmStatic
        fun preRegister() = "pre_register"

        @JvmStatic
        fun notStarted() = "not_started"
    }

    /** A game's reservation state. */
    object ReservationStatus {
        const val underReservation = "under_reservation"
        const val reservationClosed = "reservation_closed"
        const val UNDER_RESERVATION = underReservation
        const val RESERVATION_CLOSED = reservationClosed
    }

    object ReserveStatus {
        @JvmStatic
        fun reserving() = ReservationStatus.underReservation

        @JvmStatic
        fun closed() = ReservationStatus.reservationClosed
    }

    /** How a game is open to users. */
    object OpenType {
        @JvmStatic
        fun limited() = "limited"

        @JvmStatic
        fun closed() = "closed"
    }

    object LimitType {
        @JvmStatic
        fun blocked() = "blocked"

        @JvmStatic
        fun restricted() = "restricted"
    }

    object GameScene {
        @JvmStatic
        fun blocked() = LimitType.blocked()

        @JvmStatic
        fun restricted() = LimitType.restricted()
    }

    object OpenAction {
        @JvmStatic
        fun getDefault() = ""
    }

    object UpdateChoice {
        @JvmStatic
        fun getSkip() = "skip"
    }

    object DownloadAction {
        @JvmStatic
        fun getDownload() = "download"

        @JvmStatic
        fun getDetail() = "detail"
    }

    object DownloadMode2 {
        const val detailDownload = "detail_download"
    }

    /** The user's membership level in a queue. */
    enum class MemberTier(val value: String) {
        NORMAL("normal"), VIP("vip"), SVIP("svip");

        companion object {
            const val svip = "svip"
        }
    }

    /** Which pay-page tab a coupon's recharge type opens. */
    enum class RechargeTypeTab(val type: String, val tab: String) {
        MOBILE_VIP("mobile_vip", "vip"), MOBILE_TIME("mobile_time", "time"),
        PC_VIP("pc_vip", "pc_vip"), PC_TIME("pc_time", "pc_time")
    }

    /** Cloud PC game codes: "cloud_pc" and its variants ("cloud_pc_high", "cloud_pc_multi", ...). */
    object CloudPcChecker {
        @JvmStatic
        fun isCloudPcType(code: String?) = code != null && (code == PlayTarget.cloudPc || code.startsWith(PlayTarget.cloudPc + "_"))

        @JvmStatic
        fun isHighSpecCloudPc(code: String?) = code == "cloud_pc_high"
    }

    object CloudPc {
        @JvmStatic
        fun isCloudPc(code: String?) = CloudPcChecker.isCloudPcType(code)

        /** A cloud PC on a physical machine rather than a virtual one. */
        @JvmStatic
        fun isPhysical(code: String?) = code == "cloud_pc_x"

        @JvmStatic
        fun isPhysicalCloudPc(code: String?) = isPhysical(code)
    }

    object PcGameTypes {
        @JvmStatic
        fun isPcGame(type: String?) = type == "pc"
    }

    object GameTypePolicy {
        @JvmStatic
        fun isLimitedGame(gameCode: String?) = gameCode != null && gameCode.startsWith("limited_")
    }
}
