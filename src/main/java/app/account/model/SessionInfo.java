/*
 * Mutable holder for one session's identifiers, user details, ticket, timing and two integer
 * status codes, each with a plain getter and setter and no validation. The stage code starts at
 * the NONE value and the completion mode at SUCCESS, both read from the nested singleton tables
 * Stage and Completion. Those tables expose their numeric codes only through getters on INSTANCE,
 * and Stage can also test whether a code falls in its valid range.
 */
package app.account.model;

public final class SessionInfo {
    private long universalId;
    private String ticket;
    private String extra;
    private String elasticNetTime;
    private String universalName;
    private String userId;
    private String name;
    private String avatarUrl;
    private String pop;
    private String label;
    private long timestamp;
    private String remark;
    /**
     * A fresh object therefore holds stage -1, which Stage.isValid rejects until setStage stores a
     * value from 0 to 8.
     */
    private int stage = Stage.INSTANCE.getNone();
    /**
     * Defaults to 0, so an object never given a mode reads as success rather than as unknown (-1).
     */
    private int mode = Completion.INSTANCE.getSuccess();

    /**
     * Like setStage, this stores any int; the Completion codes run from -1 (unknown) to 3
     * (timeout).
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final long getUniversalId() {
        return this.universalId;
    }

    public final String getElasticNetTime() {
        return this.elasticNetTime;
    }

    public final String getUniversalName() {
        return this.universalName;
    }

    public final String getTicket() {
        return this.ticket;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getPop() {
        return this.pop;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getStage() {
        return this.stage;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final int getMode() {
        return this.mode;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setUniversalId(long universalId) {
        this.universalId = universalId;
    }

    public final void setElasticNetTime(String elasticNetTime) {
        this.elasticNetTime = elasticNetTime;
    }

    public final void setUniversalName(String universalName) {
        this.universalName = universalName;
    }

    public final void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setPop(String pop) {
        this.pop = pop;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Accepts any int and does not check it against Stage.isValid, so values outside -1..8 are
     * stored as given.
     */
    public final void setStage(int stage) {
        this.stage = stage;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * NONE is -1, and the other stage codes run consecutively from IDLE 0 to CANCELLED 8, so the
     * upper bound 9 in isValid is one past CANCELLED.
     */
    public static final class Stage {
        private static final int IDLE = 0;
        /**
         * INSTANCE is declared after IDLE, but the int constants are compile-time constants, so
         * the getters return their values whatever the initialization order.
         */
        public static final Stage INSTANCE = new Stage();
        private static final int NONE = -1;
        private static final int STARTING = 1;
        private static final int PLAYING = 2;
        private static final int PAUSED = 3;
        private static final int STOPPED = 4;
        private static final int FAILED = 5;
        private static final int RETRYING = 6;
        private static final int FINISHED = 7;
        private static final int CANCELLED = 8;

        /**
         * The private constructor leaves INSTANCE as the only object, and it is reached through
         * getters rather than the private constants.
         */
        private Stage() {
        }

        public final int getIdle() {
            return IDLE;
        }

        public final int getNone() {
            return NONE;
        }

        public final int getStarting() {
            return STARTING;
        }

        public final int getPlaying() {
            return PLAYING;
        }

        public final int getPaused() {
            return PAUSED;
        }

        public final int getStopped() {
            return STOPPED;
        }

        public final int getFailed() {
            return FAILED;
        }

        public final int getRetrying() {
            return RETRYING;
        }

        public final int getFinished() {
            return FINISHED;
        }

        public final int getCancelled() {
            return CANCELLED;
        }

        // Valid stages are 0 through 8; NONE (-1) is not one of them.
        public final boolean isValid(int value) {
            return value >= IDLE && value < 9;
        }
    }

    /**
     * Completion codes are UNKNOWN -1, SUCCESS 0, PENDING 1, FAILURE 2 and TIMEOUT 3; unlike
     * Stage, this table provides no range check.
     */
    public static final class Completion {
        private static final int SUCCESS = 0;
        public static final Completion INSTANCE = new Completion();
        private static final int UNKNOWN = -1;
        private static final int PENDING = 1;
        private static final int FAILURE = 2;
        private static final int TIMEOUT = 3;

        private Completion() {
        }

        public final int getUnknown() {
            return UNKNOWN;
        }

        public final int getSuccess() {
            return SUCCESS;
        }

        public final int getPending() {
            return PENDING;
        }

        public final int getFailure() {
            return FAILURE;
        }

        public final int getTimeout() {
            return TIMEOUT;
        }
    }
}
