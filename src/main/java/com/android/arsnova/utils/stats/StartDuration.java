/*
 * Stores one slot of a day as a start hour, a start minute and a duration in seconds. It converts
 * to and from seconds since midnight and has a copy constructor.
 */
package com.android.arsnova.utils.stats;

/**
 * One slot of a day's planning: a start time (hour and minute) and a duration in seconds.
 */
public class StartDuration {

    private int startHour = 0;
    private int startMinute = 0;
    private int duration = 0;

    public StartDuration() {
    }

    /**
     * Copies all three fields, so the copy can be edited without changing the slot it came from.
     */
    public StartDuration(StartDuration other) {
        this.startHour = other.startHour;
        this.startMinute = other.startMinute;
        this.duration = other.duration;
    }

    /**
     * The start is given in seconds since midnight; the seconds below a minute are dropped.
     */
    public StartDuration(int startSeconds, int durationSeconds) {
        // For example, 30690 gives hour 8 (30690 / 3600) and minute 31 ((30690 % 3600) / 60, which
        // is 1890 / 60), and the 30 spare seconds are dropped.
        this.startHour = startSeconds / 3600;
        this.startMinute = (startSeconds % 3600) / 60;
        this.duration = durationSeconds;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    /**
     * Seconds since midnight.
     */
    public int getStartSeconds() {
        // Reverses the seconds constructor only down to the minute: the slot above gives back
        // 30660, not 30690.
        return startHour * 3600 + startMinute * 60;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
