/*
 * Parses a week of usage data from a list of text lines into a year, a week number, a total
 * connected time and one DayCumul for each following line, and can write it back as a single
 * string. The first line is the week header, and every later line becomes a day, in order. The
 * last day parsed counts as the current day.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WeekCumul {

    /**
     * Index of the last DayCumul in listDays. It stays -1 when no day lines follow the header, so
     * getCurrentDay needs at least one day to return anything.
     */
    public int currentDay;
    private String year;
    private String weekNumber;
    private long weekTimeConnected;

    // Des daysCumul
    private ArrayList<DayCumul> listDays = new ArrayList<>();
    public static final String TAG = "Models_WeekCumul";

    public WeekCumul(ArrayList<String> listArray) {

        ArrayList<String> yearAndWeek = new ArrayList<>();

        // Recuperation de l'annee + numero de la semaine (W) + duree de connexion totale de la semaine (/)
        StringTokenizer st;
        // The header is split on every W, then the second piece is split on /. For "2016W12/3600"
        // the pieces are "2016" and "12/3600", which gives year "2016", week "12" and a total of
        // 3600.
        st = new StringTokenizer(listArray.get(0), "W");
        if (st.countTokens() > 0)
            while (st.hasMoreTokens()) {
                yearAndWeek.add(st.nextToken());
            }
        this.year = yearAndWeek.get(0);

        st = new StringTokenizer(yearAndWeek.get(1), "/");
        if (st.countTokens() > 0) {
            this.weekNumber = st.nextToken();
            // A non-numeric total such as "abc" falls back to 0 instead of failing the whole week.
            try {
                this.weekTimeConnected = Integer.valueOf(st.nextToken());
            } catch (NumberFormatException e) {
                this.weekTimeConnected = 0;
            }
        }

        // Enlever la ligne de l'annee/la semaine/duree de connexion
        listArray.remove(0);

        // Recuperation chaque jour
        currentDay = -1;
        // The header was removed from the caller's own list just above, so the list passed in
        // comes back one entry shorter, and each entry left is a day.
        for (String s : listArray) {
            this.listDays.add(new DayCumul(s));
            currentDay++;
        }
    }

    public DayCumul getCurrentDay() {
        return listDays.get(currentDay);
    }

    public ArrayList<DayCumul> getListDays() {
        return listDays;
    }

    public String getWeekNumber() {
        return weekNumber;
    }

    public long getWeekTimeConnected() {
        return weekTimeConnected;
    }

    public String getYear() {
        return year;
    }

    public void setListDays(ArrayList<DayCumul> listDays) {
        this.listDays = listDays;
    }

    public void setWeekNumber(String weekNumber) {
        this.weekNumber = weekNumber;
    }

    public void setWeekTimeConnected(int weekTimeConnected) {
        this.weekTimeConnected = weekTimeConnected;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {

        // Rebuilds the header as year, W, week number, / and total, then a | separator. Every
        // day's own string is then appended with no separator between days.
        StringBuilder sb = new StringBuilder("");

        sb.append("" + this.year);

        sb.append("W" + this.weekNumber);

        sb.append("/" + this.weekTimeConnected);

        sb.append("|");

        for (DayCumul d : this.listDays) {
            sb.append(d.toString());
        }

        return sb.toString();
    }
}
