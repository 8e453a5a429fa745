package com.melrelia.agnes.vangard.world;

/**
 * Tracks time of encounter.
 */
public class Calendar {

    /**
     * Game milliseconds passing per real millisecond.
     */
    public static final double RATIO = 60;
    public static final double DAY = 1000 * 60 * 60 * 24;
    public static final double HOUR = 1000 * 60 * 60;
    public static final double MINUTE = 1000 * 60;
    public static final double SECOND = 1000;
    /**
     * int arithmetic; the product fits, about 604.8 million.
     */
    public static final double WEEK = 1000 * 60 * 60 * 24 * 7;
    /**
     * A month here is 13 days and a year 12 such months, so 156 days.
     */
    public static final double MONTH = 1000 * 60 * 60 * 24 * 13;
    /**
     * The long literal keeps this product, about 13.5 billion, from overflowing int.
     */
    public static final double YEAR = 1000L * 60 * 60 * 24 * 13 * 12;
    /**
     * The clock starts at 06:00 on day zero.
     */
    private double millis = 6 * HOUR;

    /**
     * Days of the week.
     */
    public enum Day {
        monday, tuesday, wednesday, thursday, friday, saturday, sunday
    }

    public static void main(String[] args) {
        Calendar c = new Calendar();
        // Each step adds 30 real seconds, which at ratio 60 is 30 game minutes, matching the loop
        // step; 48 samples cover one day.
        for (long i = 0; i < DAY; i += 30 * MINUTE) {
            c.addMillis(30 * 1000);
            System.out.printf("%.1f: %.3f\r\n", (c.millis / DAY) * 24, c.getIllumination());
        }
    }

    /**
     * Convert absolute millisecond value to a string in absolute game time.
     * @param timestamp multiple from calendar.SECOND to calendar.YEAR.
     * @return formatted string.
     */
    public static String date(double timestamp) {
        int year = (int) (timestamp / YEAR);
        // Month and day are one-based; year and hour are zero-based.
        int month = 1 + (int) ((timestamp % YEAR) / MONTH);
        int day = 1 + (int) ((timestamp % MONTH) / DAY);
        int hour = (int) ((timestamp % DAY) / HOUR);
        int minute = (int) (((timestamp % HOUR) / MINUTE));
        return String.format("y%03dm%02dd%02dT%02d%02d", year, month, day, hour, minute);
    }

    /**
     * Convert relative time to milliseconds.
     */
    public static double getPeriod(int d, int h, int m, double s) {
        return d * DAY + h * HOUR + m * MINUTE + s * SECOND;
    }

    /**
     * Half of the darkness level; 0 in daytime.
     */
    public double getIllumination() {
        return getIlluminationImpl() / 2;
    }

    public double getIlluminationImpl() {
        double hour = getHour();

        // darkest before 5 and after 19
        if (hour < 5 || hour > 19) {
            return 0.625;
        }
        double factor = 0;

        // dawn
        if (hour < 6) {
            factor = (6 - hour) / 1.6d;
        }

        // dusk
        if (hour > 18) {
            factor = (hour - 18) / 1.6d;
        }

        // daytime
        return factor;
    }

    public boolean isDay() {
        return !isNight();
    }

    public boolean isNight() {
        double hour = getHour();
        return hour < 5 || hour > 19;
    }

    /**
     * Current hour of day in approximate 24 hour clock e.g. 18.43
     */
    public double getHour() {
        return (millis % DAY) / DAY * 24;
    }

    /**
     * Increments number of milliseconds in the calendar by game time. Use for most purpose.
     * @param millis number of milliseconds to increment by, in game time.
     */
    public void addMillis(int millis) {
        // Real milliseconds become game milliseconds, e.g. 1000 becomes 60000, one game minute.
        this.millis += millis * RATIO;
    }

    /**
     * Get millis that must to added to calendar to advance by game time.
     * @param millis change the calendar by.
     * @return number of milliseconds in game time.
     */
    public double toGameTimeMillis(int millis) {
        return millis * RATIO;
    }

    /**
     * Increments number of milliseconds in the calendar without ratio. Only for setting up encounters. *
     * @param millis number of milliseconds to increment by.
     */
    public void addMillisNoRatio(int millis) {
        this.millis += millis;
    }

    /**
     * Absolute game time in milliseconds.
     * @return millis elapsed.
     */
    public double getTime() {
        return millis;
    }

    public void setTime(double millis) {
        this.millis = millis;
    }

    /**
     * Get absolute time measure in milliseconds for a period of time in the future.
     * @param d days from now
     * @param h hours from now
     * @param m minutes from now
     * @return absolute time.
     */
    public double getTimeAt(int d, int h, int m) {
        return millis + getPeriod(d, h, m, 0);
    }

    public double getTimeAt(int d, int h, int m, double s) {
        return millis + getPeriod(d, h, m, s);
    }

    /**
     * Return day of the week.
     */
    public Day getDay() {
        // Day zero is monday; the index wraps every seven days.
        int i = (int) (millis / DAY) % 7;
        return Day.values()[i];
    }

    /**
     * Get hour as reckoned by Norse, which starts at 18:00.
     */
    public double getNorseHour() {
        // 18:00 maps to 0 and 17:00 to 23.
        double hour = getHour() - 18;
        if (hour < 0) {
            hour += 24;
        }
        return hour;
    }

    /**
     * The date relative to start of universe as a string: year, month, day, hour, minute.
     * Example: y001m02d03T0405
     */
    public String date() {
        return date(millis);
    }

    /**
     * The date as year-month-dayThour:minute.
     */
    public String isoDate() {
        int year = (int) (millis / YEAR);
        int month = 1 + (int) ((millis % YEAR) / MONTH);
        int day = 1 + (int) ((millis % MONTH) / DAY);
        int hour = (int) ((millis % DAY) / HOUR);
        int minute = (int) (((millis % HOUR) / MINUTE));
        return String.format("%03d-%02d-%02dT%02d:%02d", year, month, day, hour, minute);
    }

}
