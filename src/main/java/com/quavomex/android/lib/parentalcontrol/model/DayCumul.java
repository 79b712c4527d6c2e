/*
 * Reads only the part before the first "T" of a stored day, such as "J3/120" from
 * "J3/120T8:15/60", keeping the label "J3" and the total 120 and ignoring the connections.
 * toString gives "J3/120|".
 */
package com.quavomex.android.lib.parentalcontrol.model;

import java.util.StringTokenizer;

/**
 * Time connected on one day of a cumulated week, read from the day part of a stored day entry.
 */
public class DayCumul {

   private String dayNumber;
   private long dayTimeConnected;

   public DayCumul(String info) {
       StringTokenizer st = new StringTokenizer(info, "T");
       // For an empty string, the label stays null and the time stays 0.
       if (st.countTokens() > 0) {
           StringTokenizer st2 = new StringTokenizer(st.nextToken(), "/");
           dayNumber = st2.nextToken();
           // Non-numeric or too-large values throw NumberFormatException.
           dayTimeConnected = Integer.valueOf(st2.nextToken());
       }
   }

   public String getDayNumber() {
       return dayNumber;
   }

   public long getDayTimeConnected() {
       return dayTimeConnected;
   }

   public void setDayNumber(String dayNumber) {
       this.dayNumber = dayNumber;
   }

   public void setDayTimeConnected(int dayTimeConnected) {
       this.dayTimeConnected = dayTimeConnected;
   }

   @Override
   public String toString() {
       return dayNumber + "/" + dayTimeConnected + "|";
   }
}
