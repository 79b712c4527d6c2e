package com.quavomex.android.lib.parentalcontrol.model;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class which represents a request sent to this device
 */
public class Request
{
  public static final String CODE_LOCATION = "location";

  @SerializedName("code")
	protected String mCode;
  @SerializedName("times")
	protected long mTimestamp;

  /**
   * Add a request code to a list of requests
   *
   * @param requests
   * 	List of old requests
   * @param request
   * 	Request to add
   * @return  a Pair of a Boolean indicating if the code was added and a list of requests
   */
	public static Pair<Boolean, List<Request>> addRequest(final List<Request> requests, final Request request)
  {
  	Pair<Boolean, List<Request>> result = new Pair<>(false, requests);

  	if (request != null && request.mCode != null)
  	{
  		List<Request> list = requests;

  		if (list == null)
  		{
  			list  = new ArrayList<>();
  		}

  		if (!list.contains(request))
  		{
  			list.add(request);
  			result = new Pair<>(true, list);
  		}
  	}

  	return result;
  }

  public static Request fromJson(String data)
	{
		return new Gson().fromJson(data, Request.class);
	}

	public static List<Request> loadListFromJson(String data)
	{
		Type listType = new TypeToken<List<Request>>() { }.getType();
		return new Gson().fromJson(data, listType);
	}

	/**
	 * Add a location request to a list of requests
	 *
	 * @param requests
	 * 	List of old requests
	 *
	 * @return a Pair of a Boolean indicating if the request was added and a list of requests
	 */
  public static Pair<Boolean, List<Request>> requestLocation(final List<Request> requests)
  {
    // Timestamp is in seconds. Only one location request can be pending, since requests match by
    // code alone.
    return addRequest(requests, new Request(CODE_LOCATION, (Calendar.getInstance().getTimeInMillis() / 1000)));
  }

  public static String saveListToJson(List<Request> codes)
	{
		return new Gson().toJson(codes);
	}

	public static String toJson(Request request)
	{
		return new Gson().toJson(request);
	}

  public Request(final String code, long timestamp)
  {
    mCode = code;
    mTimestamp = timestamp;
  }

	/**
	 * Requests are equal by code alone, so two with the same code but different timestamps count
	 * as duplicates.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		if (o != null)
		{
			try
			{
				final Request another = ((Request) o);

				if (another.mCode != null && mCode != null)
				{
					result = mCode.equals(another.mCode);
				}
			}
			catch (final ClassCastException cce)
			{
				// not a Request, so not equal
			}
		}

		return result;
	}

	public String getCode()
  {
    return mCode;
  }

  public long getTimestamp()
  {
    return mTimestamp;
  }
}
