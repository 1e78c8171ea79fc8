/*
 * Holds coin-pricing fields that Gson maps from camelCase JSON keys. The setters let callers
 * overwrite the parsed consume amounts and the free window after parsing. Absent keys leave the
 * numbers at 0 and the booleans false.
 */
package app.gameevent;

public final class FreeCoinsInfo {
    @com.google.gson.annotations.SerializedName("coinsConsume")
    private int coinsConsume;
    @com.google.gson.annotations.SerializedName("isDailyFree")
    private boolean isDailyFree;
    @com.google.gson.annotations.SerializedName("isLimitTime")
    private boolean isLimitTime;
    @com.google.gson.annotations.SerializedName("oriCoinsConsume")
    private int oriCoinsConsume;
    @com.google.gson.annotations.SerializedName("freeBeginTime")
    private long freeBeginTime;
    @com.google.gson.annotations.SerializedName("freeEndTime")
    private long freeEndTime;

    public final int getCoinsConsume() {
        return this.coinsConsume;
    }

    public final long getFreeBeginTime() {
        return this.freeBeginTime;
    }

    public final long getFreeEndTime() {
        return this.freeEndTime;
    }

    public final int getOriCoinsConsume() {
        return this.oriCoinsConsume;
    }

    /**
     * Overwrites the value parsed from coinsConsume. Nothing in this class keeps the earlier
     * value, and oriCoinsConsume is stored separately.
     */
    public final void setCoinsConsume(int coinsConsume) {
        this.coinsConsume = coinsConsume;
    }

    public final void setFreeBeginTime(long freeBeginTime) {
        this.freeBeginTime = freeBeginTime;
    }

    public final void setFreeEndTime(long freeEndTime) {
        this.freeEndTime = freeEndTime;
    }

    public final void setOriCoinsConsume(int oriCoinsConsume) {
        this.oriCoinsConsume = oriCoinsConsume;
    }
}
