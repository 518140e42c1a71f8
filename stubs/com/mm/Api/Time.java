/*
 * Replacement for the player API's time of a frame or file, in seconds.
 */
package com.mm.Api;

public class Time {
    private final long seconds;

    public Time(long seconds) {
        this.seconds = seconds;
    }

    public long toSeconds() {
        return seconds;
    }
}
