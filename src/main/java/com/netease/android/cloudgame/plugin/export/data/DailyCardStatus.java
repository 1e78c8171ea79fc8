package com.netease.android.cloudgame.plugin.export.data;

/** States of a daily membership card; {@link VipDailyStatus#status} holds {@link #status}. */
public enum DailyCardStatus {
    /** Bought, and the user still has to pick the days. */
    WAIT_TO_SELECT_DATE(1),
    /** Active today. */
    IN_EFFECTIVE(2),
    /** Picked days lie ahead. */
    TO_BE_EFFECTIVE(3);

    public final int status;

    DailyCardStatus(int status) {
        this.status = status;
    }
}
