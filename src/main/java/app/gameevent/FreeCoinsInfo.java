package app.gameevent;

/**
 * Filled field by field, with no constructor. Anything absent stays at 0 or false, so a
 * coinsConsume of 0 cannot be told apart from one that was never set.
 */
public final class FreeCoinsInfo {
    @g4.c_2("coinsConsume")
    private int coinsConsume;
    @g4.c_2("isDailyFree")
    private boolean isDailyFree;
    @g4.c_2("isLimitTime")
    private boolean isLimitTime;
    @g4.c_2("oriCoinsConsume")
    private int oriCoinsConsume;
    @g4.c_2("freeBeginTime")
    private long freeBeginTime;
    @g4.c_2("freeEndTime")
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
