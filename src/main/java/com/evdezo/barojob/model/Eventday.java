package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A date for the event day (holiday) search, and a row of its result.
 */
public class Eventday implements Serializable {

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
