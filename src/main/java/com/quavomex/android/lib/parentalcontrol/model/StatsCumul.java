/*
 * Parses a "|"-separated string into one WeekCumul stored at index 0 of listWeeks, and
 * getCurrentWeek returns it through the currentWeek index. toString concatenates each week's own
 * string with no separator between weeks.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Defines a set of stats.
 */
public final class StatsCumul {

  public static final String TAG = "StatsCumul";

  //=============================
  // Attributes
  //=============================

  public ArrayList<WeekCumul> listWeeks;
  public int currentWeek;

  //=============================
  // Constructor
  //=============================

  public StatsCumul(String in) {

    listWeeks = new ArrayList<WeekCumul>();

    ArrayList<String> weekStats = new ArrayList<String>();
    // Empty input, or input made only of "|" characters, yields no tokens, so WeekCumul receives
    // an empty list.
    StringTokenizer st = new StringTokenizer(in, "|");
    if (st.countTokens() > 0) {
      while (st.hasMoreTokens()) {
        weekStats.add(st.nextToken());
      }
    }

    listWeeks.add(new WeekCumul(weekStats));

    currentWeek = 0;
  }

  //=============================
  // Methods
  //=============================

  public WeekCumul getCurrentWeek() {
    // The constructor sets currentWeek to 0 with exactly one week in the list.
    return listWeeks.get(currentWeek);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("");
    int size = listWeeks.size();
    for (int i = 0; i < size; i++) {
      sb.append(listWeeks.get(i).toString());
    }
    return sb.toString();
  }

}
