package com.quavomex.android.lib.parentalcontrol.model;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Defines a schedule request.
 */
public class ScheduleRequest {

  //=============================
  // Attributes
  //=============================

  /** The code of the schedule request. */
  @SerializedName("code")
  protected String mCode;

  /** The start timestamp of the schedule request. */
  @SerializedName("start")
  protected long mStartTimestamp;

  /** The duration (in sec) of the schedule request. */
  @SerializedName("duration")
  protected long mDurationInSeconds;

  //=============================
  // Constructor
  //=============================

  /**
   * Constructor.
   *
   * @param code                The code of the schedule request.
   * @param startTimestamp      The start timestamp of the schedule request.
   * @param durationInSeconds   The duration (in sec) of the schedule request.
   */
  public ScheduleRequest(String code, long startTimestamp, long durationInSeconds) {
    // Start is in epoch seconds and duration in seconds, the units compared in checkRequest and
    // addRequest.
    mCode = code;
    mStartTimestamp = startTimestamp;
    mDurationInSeconds = durationInSeconds;
  }

  //=============================
  // Static methods
  //=============================

  /**
   * Checks a specific request in a list of schedule requests.
   * <br/><br/>
   * The code can be:<br/>
   * - disconnect<br/>
   * - more_time<br/>
   * <br/>
   *
   * @param list  list to check the status of request.
   * @param code  The code of the schedule request.
   * @return <code>Boolean</code>; <code>true</code> if request activated; <code>false</code> if request not activated.
   */
  private static Pair<Boolean, List<ScheduleRequest>> checkRequest(List<ScheduleRequest> list, String code) {
    // Returns whether an active request with the code exists, paired with a new list of only the
    // still-active requests. With a null code or a null or empty list, the given list comes back
    // unchanged with false.
    Pair<Boolean, List<ScheduleRequest>> result;

    if (code == null) {
      result = new Pair<Boolean, List<ScheduleRequest>>(false, list);
    }
    else if (list == null || list.isEmpty()) {
      result = new Pair<Boolean, List<ScheduleRequest>>(false, list);
    }
    else {
      boolean status = false;
      List<ScheduleRequest> newList = new ArrayList<ScheduleRequest>();
      for (ScheduleRequest r : list) {
        if (r != null && r.mCode != null) {
          // A request stays active while start plus duration is later than the current epoch
          // second; e.g. start 1000 and duration 3600 stay active until second 4600. Expired, null
          // and code-less entries are left out of the returned list.
          if ((r.mStartTimestamp + r.mDurationInSeconds) > (Calendar.getInstance().getTimeInMillis() / 1000L)) {
            // The first match sets the flag, but the loop goes on so that every active request is
            // kept.
            if (!status && r.mCode.equals(code)) {
              status = true;
            }
            newList.add(r);
          }
        }
      }

      result = new Pair<Boolean, List<ScheduleRequest>>(status, newList);
    }

    return result;
  }

  /**
   * Add a disconnect schedule request.
   *
   * @param list The list where add the disconnect schedule request.
   * @param durationInSeconds The duration (in sec) of the schedule request.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> addDisconnectRequest(List<ScheduleRequest> list, long durationInSeconds) {
    return addDisconnectRequest(list, durationInSeconds, true);
  }

  /**
   * Add a disconnect schedule request.
   *
   * @param list The list where add the disconnect schedule request.
   * @param durationInSeconds The duration (in sec) of the schedule request.
   * @param replace <code>true</code> if we authorize to replace an equal object if its date is superior.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> addDisconnectRequest(List<ScheduleRequest> list, long durationInSeconds, boolean replace) {
    Pair<Boolean, List<ScheduleRequest>> result;

    // Seconds, not milliseconds, to match the end time test in checkRequest.
    long requestTimestamp = (Calendar.getInstance().getTimeInMillis() / 1000L);
    result = addRequest(list, new ScheduleRequest("disconnect", requestTimestamp, durationInSeconds), replace);
    // The opposite request is removed only when the add succeeded; the flag stays true whatever
    // the removal returns.
    if (result.first) {
      // Remove more time request because now it is disconnect
      result = new Pair<Boolean, List<ScheduleRequest>>(true, removeMoreTime(result.second).second);
    }

    return result;
  }

  /**
   * Add a more time schedule request.
   *
   * @param list The list where add the more time schedule request.
   * @param durationInSeconds The duration (in sec) of the schedule request.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> addMoreTimeRequest(List<ScheduleRequest> list, long durationInSeconds) {
    return addMoreTimeRequest(list, durationInSeconds, true);
  }

  /**
   * Add a more time schedule request.
   *
   * @param list The list where add the more time schedule request.
   * @param durationInSeconds The duration (in sec) of the schedule request.
   * @param replace <code>true</code> if we authorize to replace an equal object if its date is superior.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> addMoreTimeRequest(List<ScheduleRequest> list, long durationInSeconds, boolean replace) {
    Pair<Boolean, List<ScheduleRequest>> result;

    long requestTimestamp = (Calendar.getInstance().getTimeInMillis() / 1000L);
    // Same pattern as the disconnect case, with the roles of the two codes swapped.
    result = addRequest(list, new ScheduleRequest("more_time", requestTimestamp, durationInSeconds), replace);
    if (result.first) {
      // Remove disconnect request because it is a more time
      result = new Pair<Boolean, List<ScheduleRequest>>(true, removeDisconnect(result.second).second);
    }

    return result;
  }

  /**
   * Add a request in a list.
   *
   * @param list      The list where add the schedule request.
   * @param request   The schedule request.
   * @param replace   <code>true</code> if we authorize to replace an equal object if its date is superior.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> addRequest(List<ScheduleRequest> list, ScheduleRequest request, boolean replace) {
    Pair<Boolean, List<ScheduleRequest>> result;

    if (request == null) {
      result = new Pair<Boolean, List<ScheduleRequest>>(false, list);
    }
    else {
      // A null list is replaced by a new one, so the returned list is not always the caller's
      // object; a non-null list is changed in place.
      if (list == null) {
        list = new ArrayList<ScheduleRequest>();
      }

      // contains and indexOf go through equals, which compares only the code, so any request with
      // the same code counts as present whatever its times.
      if (list.contains(request)) {
        // Without replace, a request whose code is already present leaves the list untouched and
        // reports false.
        if (replace == false) {
          result = new Pair<Boolean, List<ScheduleRequest>>(false, list);
          return result;
        }

        int index = list.indexOf(request);
        if (index >= 0 && index < list.size()) {
          ScheduleRequest oldRequest = list.get(index);
          if (oldRequest != null) {
            // The old entry is dropped only when it ends before the new one. Otherwise it stays,
            // and the new request is not added: the list is left untouched and false reported.
            if ((oldRequest.mStartTimestamp + oldRequest.mDurationInSeconds) < (request.mStartTimestamp + request.mDurationInSeconds)) {
              list.remove(oldRequest);
            }
            else {
              result = new Pair<Boolean, List<ScheduleRequest>>(false, list);
              return result;
            }
          }
        }
      }

      list.add(request);
      result = new Pair<Boolean, List<ScheduleRequest>>(true, list);
    }

    return result;
  }

  /**
   * Creates a schedule request from a JSON string.
   *
   * @param json The JSON string.
   * @return The schedule request.
   */
  public static ScheduleRequest fromJson(String json) {
    return new Gson().fromJson(json, ScheduleRequest.class);
  }

  /**
   * Checks if the device is currently disconnected.
   *
   * @param list  The list of schedule requests.
   * @return The status of disconnected request
   */
  public static Pair<Boolean, List<ScheduleRequest>> isDisconnected(List<ScheduleRequest> list) {
    return checkRequest(list, "disconnect");
  }

  /**
   * Checks if the device wanted more time.
   *
   * @param list  The list of schedule requests.
   * @return The status of more time request
   */
  public static Pair<Boolean, List<ScheduleRequest>> isOneHour(List<ScheduleRequest> list) {
    return checkRequest(list, "more_time");
  }

  /**
   * Loads a list of schedule requests from a JSON string.
   *
   * @param json The JSON string.
   * @return The list of schedule requests.
   */
  public static List<ScheduleRequest> loadListFromJson(String json) {
    return new Gson().fromJson(json, new TypeToken<List<ScheduleRequest>>() {}.getType());
  }

  /**
   * Remove a disconnect schedule request if exists.
   *
   * @param list  The list where remove the disconnect schedule request.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> removeDisconnect(List<ScheduleRequest> list) {
    return removeRequest(list, "disconnect");
  }

  /**
   * Remove a more time schedule request if exists.
   *
   * @param list  The list where remove the more time schedule request.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> removeMoreTime(List<ScheduleRequest> list) {
    return removeRequest(list, "more_time");
  }

  /**
   * Remove a request if exists.
   *
   * @param list  The list where remove the more time schedule request.
   * @param code The code of the schedule request to remove.
   * @return A list of schedule requests.
   */
  public static Pair<Boolean, List<ScheduleRequest>> removeRequest(List<ScheduleRequest> list, String code) {
    Pair<Boolean, List<ScheduleRequest>> result;

    if (code == null || list == null || list.isEmpty()) {
      result = new Pair<Boolean, List<ScheduleRequest>>(false, list);
    }
    else {
      // The probe's times are zero because matching is by code alone; List.remove drops only the
      // first matching entry.
      boolean status = list.remove(new ScheduleRequest(code, 0, 0));
      result = new Pair<Boolean, List<ScheduleRequest>>(status, list);
    }

    return result;
  }

  /**
   * Creates a JSON string from a list of schedule requests.
   *
   * @param list The list.
   * @return The JSON string.
   */
  public static String saveListToJson(List<ScheduleRequest> list) {
    return new Gson().toJson(list);
  }

  /**
   * Creates a JSON string from a schedule request.
   *
   * @param request The schedule request.
   * @return The JSON string.
   */
  public static String toJson(ScheduleRequest request) {
    return new Gson().toJson(request);
  }

  //=============================
  // Methods
  //=============================

  @Override
  public boolean equals(Object obj) {
    boolean result = false;

    if (obj != null) {
      ScheduleRequest other;
      try {
        other = (ScheduleRequest)obj;
      }catch (ClassCastException e) {
        return result;
      }

      // Only the code is compared; start and duration are ignored, and a null code never equals
      // anything.
      if (other.mCode != null && mCode != null) {
        result = mCode.equals(other.mCode);
      }
    }

    return result;
  }
}
