/*
 * A Gson-mapped pair of current_time and end_time values with read-only getters. A field stays 0
 * when its key is absent.
 */
package app.gameevent;

public final class CountdownTime {
    @com.google.gson.annotations.SerializedName("current_time")
    private long currentTime;
    @com.google.gson.annotations.SerializedName("end_time")
    private long endTime;

    public final long getCurrentTime() {
        return this.currentTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }
}
