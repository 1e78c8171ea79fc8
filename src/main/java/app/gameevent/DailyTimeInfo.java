package app.gameevent;

public final class DailyTimeInfo {
    @g4.c_2("current_time")
    private long currentTime;
    @g4.c_2("daily_time")
    private long dailyTime;
    @g4.c_2("end_time")
    private long endTime;
    @g4.c_2("name")
    private String name;

    public final long getEndTime() {
        return this.endTime;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Needs a set currentTime below endTime. Current 150, end 200 gives true. Current 200 or 0
     * gives false.
     */
    public final boolean isActive() {
        long endTime = this.endTime;
        long currentTime = this.currentTime;
        return 1 <= currentTime && currentTime < endTime;
    }
}
