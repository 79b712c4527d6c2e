/*
 * Tracks one week of usage: year, week number, a running total of seconds, and a list of Day
 * entries in which mCurrentDay indexes the day being counted. fromString and toString convert
 * between this object and a "yearWweek/total|" header followed by each Day's string.
 * incrementDuration adds the seconds elapsed since its previous call to both the total and the
 * current day, and resetIncrement clears that timestamp so the next call starts a new interval.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Defines one week.
 */
public final class Week {

  //=============================
  // Attributes
  //=============================

  protected List<Day>             mDays;
  protected long                  mTotalDuration;
  protected String                mWeekNumber;
  protected String                mCurrentYear;
  protected int                   mCurrentDay;
  private   long                  lastUpdateTime;

  //=============================
  // Constructor
  //=============================

  /**
   * Constructor.
   */
  public Week() {
    mWeekNumber = TimeUtil.getCurrentWeekNumberOfYear();
    mCurrentYear = TimeUtil.getCurrentYear();
    Calendar calendar = Calendar.getInstance();

    // Week 1 in another month belongs to next year, week 52/53 outside December to the previous one
    int currentWeek = Integer.parseInt(mWeekNumber);
    int month = calendar.get(Calendar.MONTH);
    int currentYear = calendar.get(Calendar.YEAR);
    if (currentWeek == 1 && month != Calendar.JANUARY) {
      currentYear++;
      mCurrentYear = String.valueOf(currentYear);
    }
    else if(currentWeek >= 52 && month != Calendar.DECEMBER) {
      currentYear--;
      mCurrentYear = String.valueOf(currentYear);
    }

    mDays           = new ArrayList<Day>();
    mDays.add(new Day());
    mCurrentDay     = 0;
    mTotalDuration  = 0;
    lastUpdateTime = 0l;
  }

  //=============================
  // Static methods
  //=============================

  /**
   * Creates a Week object from string.
   *
   * @param in  the string model to create week.
   */
  public static Week fromString(String in) {
    return Week.fromString(in, true);
  }

  /**
   * Creates a Week object from string.
   *
   * @param in          the string model to create week.
   * @param readDetails <code>true</code> if we need to read every incrementation in a day; <code>false</code> otherwise.
   */
  public static Week fromString(String in, boolean readDetails) {
    Week week = new Week();

    List<String> tokens = new ArrayList<String>();
    // An empty input gives no tokens, and tokens.get(0) below then throws.
    StringTokenizer st = new StringTokenizer(in, "|");
    if (st.countTokens() > 0) {
      while (st.hasMoreTokens()) {
        tokens.add(st.nextToken());
      }
    }

    List<String>  date = new ArrayList<String>();
    // Example: header "2024W15/3600" splits into "2024" and "15/3600", giving year "2024", week
    // "15" and a total of 3600.
    st = new StringTokenizer(tokens.get(0), "W");
    if (st.countTokens() > 0) {
      while (st.hasMoreTokens()) {
        date.add(st.nextToken());
      }
    }
    week.mCurrentYear = date.get(0);
    st = new StringTokenizer(date.get(1), "/");
    if (st.countTokens() > 0) {
      week.mWeekNumber      = st.nextToken();
      // Integer.valueOf parses an int, so a total beyond the int range fails to parse.
      week.mTotalDuration = Integer.valueOf(st.nextToken());
    }

    tokens.remove(0);
    if (tokens.size() > 0) {
      // Starting at -1 leaves mCurrentDay at the last parsed day, e.g. 3 days give index 2.
      week.mCurrentDay = -1;
      week.mDays.clear();
      for (String string: tokens) {
        Day day = Day.fromString(string, readDetails);
        week.mDays.add(day);
        week.mCurrentDay++;
      }
    }

    Day currentDay = week.getCurrentDay();
    // When the last stored day is not today's "J" number, a fresh Day is appended and becomes
    // current.
    if (currentDay != null && currentDay.getDayNumber().equals("J" + TimeUtil.getCurrentDayNumberOfWeek()) == false) {
      week.mDays.add(new Day());
      week.mCurrentDay++;
    }

    return week;
  }

  /**
   * Creates a Week string from a Week object.
   *
   * @param week  the Week object to create string.
   */
  public static String toString(Week week) {
    String statsString;
    if (week == null) {
      statsString = null;
    }
    else {
      StringBuilder sb = new StringBuilder();
      sb.append(week.mCurrentYear);
      sb.append("W");
      sb.append(week.mWeekNumber);
      sb.append("/");
      sb.append(week.mTotalDuration);
      sb.append("|");

      // Day strings are appended back to back; fromString splits them again on "|".
      for (Day day: week.mDays) {
        sb.append(Day.toString(day));
      }
      statsString = sb.toString();
    }

    return statsString;
  }

  //=============================
  // Methods
  //=============================

  /**
   * Resets the increment.
   */
  public void forceResetIncrement() {
    resetIncrement();
  }

  public Day getCurrentDay() {
    Day day = null;

    // A negative index yields null instead of a Day.
    if (mDays != null && mDays.size() >= mCurrentDay && mCurrentDay >= 0) {
      day = mDays.get(mCurrentDay);
    }

    return day;
  }

  public long getDuration() {
    return this.mTotalDuration;
  }
  public int getWeekNumber() {
    int weekNumber = 0;
    try {
      // An unparsable week number becomes 0, which Stats.changeWeekIfNeeded sees as a different
      // week and so starts a new one.
      weekNumber = Integer.parseInt(mWeekNumber);
    } catch(NumberFormatException e) {
      weekNumber = 0;
    }
    return weekNumber;
  }

  /**
   * Gets the year
   */
  public int getYear() {
    int year = 0;
    try {
      year = Integer.parseInt(mCurrentYear);
    } catch(NumberFormatException e) {
      year = 0;
    }
    return year;
  }

  /**
   * Increase the number of seconds spent.
   */
  public void incrementDuration() {
    this.incrementDuration(true);
  }

  public void incrementDuration(boolean countConnection) {
    // A zero timestamp marks the start of an interval. The first call only stamps the time,
    // optionally counts a connection, and adds 0 seconds.
    if (lastUpdateTime == 0) {
      lastUpdateTime = System.currentTimeMillis();
      if(countConnection) {
        mDays.get(mCurrentDay).addConnection();
      }
    }

    long currentTime = System.currentTimeMillis();
    // Integer division drops the remainder, e.g. 2500 ms adds 2 s. Because lastUpdateTime then
    // moves to now, the remaining 500 ms is not carried over.
    long seconds = (currentTime - lastUpdateTime) / 1000;

    mTotalDuration += seconds;
    lastUpdateTime = currentTime;
    mDays.get(mCurrentDay).incrementConnectionDuration(seconds);
  }

  /**
   * Reset the increment (when stop counting).
   */
  public void resetIncrement() {
    // The next incrementDuration call starts a new interval and may count a new connection.
    lastUpdateTime = 0;
  }
}
