package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

/**
 * Defines a set of stats for some apps.
 */
public class StatsApps {

  //=============================
  // Attributes
  //=============================

  protected Map<String, Week> mStatsApps;
  /**
   * Package last passed to incrementDuration, used to count a new connection only when the app
   * changes.
   */
  private String lastPackage;

  //=============================
  // Constructor
  //=============================

  /**
   * Constructor.
   */
  public StatsApps() {
    mStatsApps = new HashMap<String, Week>();
  }

  //=============================
  // Static methods
  //=============================

  /**
   * Creates a StatsApps object from string.
   *
   * @param stats  the string model.
   */
  public static StatsApps fromString(String stats) {
    StatsApps s = null;
    if (stats != null) {
      s = new StatsApps();
      // Entries are joined by "&&" and each holds key "//" week string. Pattern.quote makes split
      // treat both separators literally.
      String[] lines = stats.split(Pattern.quote("&&"));
      for (String line : lines ) {
        String[] parts = line.split(Pattern.quote("//"));
        // An empty string (no apps) or an entry without the separator holds no week.
        if (parts.length < 2) {
          continue;
        }
        String key = parts[0];
        // Per-app weeks are read without the per-increment details of each day.
        Week week = Week.fromString(parts[1], false);
        s.mStatsApps.put(key, week);
      }
    }
    return s;
  }

  /**
   * Creates a StatsApps object from map.
   *
   * @param stats  the string model.
   */
  public static StatsApps fromString(Map<String, String> stats) {
    StatsApps s = null;
    if (stats != null) {
      s = new StatsApps();
      for (Map.Entry<String, String> entry : stats.entrySet()) {
        s.mStatsApps.remove(entry.getKey());
        s.mStatsApps.put(entry.getKey(), Week.fromString(entry.getValue()));
      }
    }
    return s;
  }

  /**
   * Creates a StatsApps string from a StatsApps object.
   *
   * @param stats  the StatsApps object.
   */
  public static String toString(StatsApps stats) {
    String s = null;
    if (stats != null) {
      s = "";
      for (Map.Entry<String, Week> entry : stats.mStatsApps.entrySet()) {
        // The separator goes only between entries, e.g. "A//weekA&&B//weekB". The order follows
        // HashMap iteration and is not fixed.
        s += (s.isEmpty() ? "" : "&&");
        s += (entry.getKey() + "//" + Week.toString(entry.getValue()));
      }
    }
    return s;
  }

  //=============================
  // Methods
  //=============================

  /**
   * Changes the current day if it's a new day
   */
  public void changeDayIfNeeded(String appName) {
    String currentDay = "J" + TimeUtil.getCurrentDayNumberOfWeek();

    Week week = getCurrentWeek(appName);
    if (week != null) {
      Day today = week.getCurrentDay();
      if (today != null) {
        String statsCurrentDay = today.getDayNumber();
        if (statsCurrentDay != null && statsCurrentDay.equals(currentDay) == false) {
          getCurrentWeek(appName).mDays.add(new Day());
          getCurrentWeek(appName).mCurrentDay++;
        }
      }
    }
  }

  /**
   * Changes the current week if it's a new week
   */
  public void changeWeekIfNeeded(String appName) {
    boolean diff = true;
    // An app with no week yet is left without one (createWeek adds it). A new week replaces the
    // old one, so an app keeps no earlier weeks.
    Week week = mStatsApps.get(appName);
    if (week != null) {
      try {
        int currentWeek = Integer.valueOf(TimeUtil.getCurrentWeekNumberOfYear());
        int currentYear = Integer.valueOf(TimeUtil.getCurrentYear());
        diff = (currentWeek != week.getWeekNumber() || currentYear != week.getYear());
      } catch(NumberFormatException e) {
        diff = true;
      } catch(NoSuchElementException e) {
        diff = true;
      }

      if( diff) {
        mStatsApps.put(appName, new Week());
      }
    }
  }

  public void createWeek(String appName){
    mStatsApps.put(appName, new Week());
  }

  /**
   * Gets the current week.
   */
  public Week getCurrentWeek(String appName) {
    Week week = null;
    if (mStatsApps != null && mStatsApps.get(appName) != null) {
      week = mStatsApps.get(appName);
    }
    return week;
  }

  /**
   * Increments the duration of the stats.
   */
  public void incrementDuration(String appName) {
    String currentDay = "J" + TimeUtil.getCurrentDayNumberOfWeek();

    Week week = getCurrentWeek(appName);
    if (week != null) {
      Day today = week.getCurrentDay();
      if (today != null) {
        String statsCurrentDay = today.getDayNumber();
        if (statsCurrentDay != null && statsCurrentDay.equals(currentDay)) {

          // A connection is counted only when this app differs from the previous one; repeated
          // calls for the same app add seconds only.
          boolean countConnection = !appName.equals(lastPackage);
          week.incrementDuration(countConnection);
          lastPackage = appName;
        }
      }
    }
  }

  /**
   * Reset the increment (when stop counting).
   */
  public void resetIncrement(String appName) {
    String currentDay = "J" + TimeUtil.getCurrentDayNumberOfWeek();

    Week week = getCurrentWeek(appName);
    if (week != null) {
      Day today = week.getCurrentDay();
      if (today != null) {
        String statsCurrentDay = today.getDayNumber();
        if (statsCurrentDay != null && statsCurrentDay.equals(currentDay)) {
          week.resetIncrement();
        }
      }
    }
  }


  /**
   * Reset other apps increment if we changed app
   */
  public void resetOthersIncrement(String appName) {
    for (Map.Entry<String, Week> entry : mStatsApps.entrySet()) {
      // A null appName resets every app; otherwise every app except the given one is reset.
      if (appName == null || (entry.getKey() != null && entry.getKey().equals(appName) == false)) {
        resetIncrement(entry.getKey());
      }
    }
  }

  /**
   * After this, the next increment counts as a new connection, even for the same app.
   */
  public void resetLastPackage() {
    lastPackage=null;
  }
}
