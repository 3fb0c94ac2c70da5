/*
 * Screen wake-time choices: each pairs a menu index, a duration in milliseconds and a display
 * label, with -1 in both numeric fields meaning the screen stays on.
 */
package com.ll.fishreader.widget.page;

public enum PageWakeTime {
    /** 1分钟 */
    MINUTE_1(1, 1 * 60 * 1000, "1分钟"),
    /** 3分钟 */
    MINUTE_3(3, 3 * 60 * 1000, "3分钟"),
    /** 5分钟 */
    MINUTE_5(5, 5 * 60 * 1000, "5分钟"),
    /** 10分钟 */
    MINUTE_10(10, 10 * 60 * 1000, "10分钟"),
    /** 常亮 */
    MINUTE_M1(-1, -1, "常亮");

    private int index;
    private long time; //亮屏时间
    private String timeString;  //时间描述

    /**
     * The duration arrives as an int and is widened to long; the largest value, 10 * 60 * 1000 =
     * 600000, fits an int.
     */
    PageWakeTime(int index, int time, String timeString) {
        this.index = index;
        this.time = time;
        this.timeString = timeString;
    }

    public int getIndex() {
        return index;
    }

    public long getTime() {
        return time;
    }

    public String getTimeString() {
        return timeString;
    }
}
