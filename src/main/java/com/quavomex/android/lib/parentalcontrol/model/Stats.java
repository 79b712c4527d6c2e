package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Defines a set of stats.
 */
public class Stats {

  //=============================
  // Attributes
  //=============================

  protected ArrayList<Week> mWeeks;

  //=============================
  // Constructor
  //=============================

  /**
   * Constructor.
   */
  public Stats() {
    // A new Stats always holds one week, at index 0, which is treated as the current week.
    mWeeks = new ArrayList<Week>();
    mWeeks.add(new Week());
  }

  //=============================
  // Static methods
  //=============================

  /**
   * Creates a Stats object from string.
   *
   * @param stats  the string model.
   */
  public static Stats fromString(String stats) {
    Stats s = null;
    if (stats != null) {
      s = new Stats();
      // The default week is swapped for the parsed one so that index 0 still holds the current
      // week.
      s.mWeeks.remove(0);
      s.mWeeks.add(0, Week.fromString(stats));
    }
    return s;
  }

  /**
   * Creates a Stats string from a Stats object.
   *
   * @param stats  the Stats object.
   */
  public static String toString(Stats stats) {
    // Only the week at index 0 is written; older weeks pushed down by changeWeekIfNeeded are not
    // part of the string.
    return stats == null ? null : Week.toString(stats.mWeeks.get(0));
  }

  //=============================
  // Methods
  //=============================

  /**
   * Changes the current day if it's a new day
   */
  public void changeDayIfNeeded() {
    // Day identifiers take the form "J" plus the day number, the form that getDayNumber is
    // compared against.
    String currentDay = "J" + TimeUtil.getCurrentDayNumberOfWeek();

    Week week = getCurrentWeek();
    if (week != null) {
      Day today = week.getCurrentDay();
      if (today != null) {
        String statsCurrentDay = today.getDayNumber();
        // Any mismatch, not only a later day, appends a new day and moves the index onto it.
        if (statsCurrentDay != null && statsCurrentDay.equals(currentDay) == false) {
          getCurrentWeek().mDays.add(new Day());
          getCurrentWeek().mCurrentDay++;
        }
      }
    }
  }

  /**
   * Changes the current week if it's a new week
   */
  public void changeWeekIfNeeded() {
    boolean diff = true;
    Week week = mWeeks.get(0);
    if (week != null) {
      try {
        int currentWeek = Integer.valueOf(TimeUtil.getCurrentWeekNumberOfYear());
        int currentYear = Integer.valueOf(TimeUtil.getCurrentYear());
        // Both week and year are compared, so the same week number in another year counts as new.
        // A parse failure also counts as new and prepends a fresh week.
        diff = (currentWeek != week.getWeekNumber() || currentYear != week.getYear());
      } catch(NumberFormatException e) {
        diff = true;
      } catch(NoSuchElementException e) {
        diff = true;
      }

      if( diff) {
        mWeeks.add(0, new Week());
      }
    }
  }

  /**
   * Gets the current week.
   */
  public Week getCurrentWeek() {
    Week week = null;
    if (mWeeks != null && mWeeks.isEmpty() == false) {
      week = mWeeks.get(0);
    }
    return week;
  }

  /**
   * Increments the duration of the stats.
   */
  public void incrementDuration() {
    String currentDay = "J" + TimeUtil.getCurrentDayNumberOfWeek();

    Week week = getCurrentWeek();
    if (week != null) {
      Day today = week.getCurrentDay();
      if (today != null) {
        String statsCurrentDay = today.getDayNumber();
        // Time is counted only while the stored current day is today; on another day the call does
        // nothing until changeDayIfNeeded has run.
        if (statsCurrentDay != null && statsCurrentDay.equals(currentDay)) {
          week.incrementDuration();
        }
      }
    }
  }

  /**
   * Reset the increment (when stop counting).
   */
  public void resetIncrement() {
    String currentDay = "J" + TimeUtil.getCurrentDayNumberOfWeek();

    Week week = getCurrentWeek();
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

}
