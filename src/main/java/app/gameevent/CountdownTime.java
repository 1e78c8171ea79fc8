package app.gameevent;

/**
 * Read-only pair of times. Both stay 0 when absent.
 */
public final class CountdownTime {
    @g4.c_2("current_time")
    private long currentTime;
    @g4.c_2("end_time")
    private long endTime;

    public final long getCurrentTime() {
        return this.currentTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }
}
