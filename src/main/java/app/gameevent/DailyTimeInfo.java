/*
 * A Gson-mapped daily timing record with a name. isActive looks only at current_time and end_time.
 */
package app.gameevent;

public final class DailyTimeInfo {
    @com.google.gson.annotations.SerializedName("current_time")
    private long currentTime;
    @com.google.gson.annotations.SerializedName("daily_time")
    private long dailyTime;
    @com.google.gson.annotations.SerializedName("end_time")
    private long endTime;
    @com.google.gson.annotations.SerializedName("name")
    private String name;

    public final long getEndTime() {
        return this.endTime;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * True only when currentTime is at least 1 and below endTime. Current 150 with end 200 gives
     * true. Current 200 gives false, and a missing current_time, left at 0, gives false.
     */
    public final boolean isActive() {
        long endTime = this.endTime;
        long currentTime = this.currentTime;
        return 1 <= currentTime && currentTime < endTime;
    }
}
