/*
 * A Gson-mapped begin_time and end_time pair. Keys missing from the JSON leave their field at 0.
 */
package app.gameevent;

public final class ActivityTimeRange {
    @com.google.gson.annotations.SerializedName("begin_time")
    private long beginTime;
    @com.google.gson.annotations.SerializedName("end_time")
    private long endTime;

    public final long getBeginTime() {
        return this.beginTime;
    }

    /**
     * Checks no clock, only that the range is set and non-empty. For example, begin 100 with end
     * 200 gives true, and begin 0 gives false.
     */
    public final boolean isActive() {
        long endTime = this.endTime;
        long beginTime = this.beginTime;
        return 1 <= beginTime && beginTime < endTime;
    }
}
