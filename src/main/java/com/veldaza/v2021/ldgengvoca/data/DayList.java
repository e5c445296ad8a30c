package com.veldaza.v2021.ldgengvoca.data;

import java.util.ArrayList;

/**
 * 단어 목록(assets/voca.sql)에 있는 DAY들. 호출할 때마다 같은 Day 객체를 돌려준다.
 */
public class DayList {
    /** voca.sql holds days 1 to NUM_DAYS in every edition. */
    private static final int NUM_DAYS = 3;
    private static final ArrayList<Day> DAYS = new ArrayList<Day>();

    static {
        for (int day = 1; day <= NUM_DAYS; day++) {
            DAYS.add(new Day(day));
        }
    }

    public static ArrayList<Day> getDays() {
        return new ArrayList<Day>(DAYS);
    }

    public static Day getDay(int day) {
        for (Day item : DAYS) {
            if (item.day == day) return item;
        }
        return null;
    }
}
