/*
 * A numbered day with its list title padded to two digits; for example, day 3 gives "DAY 03".
 */
package com.veldaza.v2021.ldgengvoca.data;

public class Day {
    public int day;
    public String title;

    public Day(int day) {
        this.day = day;
        this.title = String.format("DAY %02d", day);
    }

    public int getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }
}
