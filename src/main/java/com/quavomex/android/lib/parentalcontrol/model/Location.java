package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class handling a Device location
 */
public class Location implements Comparable<Location>
{
	@SerializedName("latitude")
	protected double mLatitude;
	@SerializedName("longitude")
	protected double mLongitude;
	@SerializedName("timestamp")
	protected long mTimestamp;

	/**
	 * Add a location to a list of Location
	 *
	 * @param locations
	 * 	List of old locations
	 * @param location
	 * 	Location to add
	 * @return a list containing old and new location
	 */
	public static List<Location> addLocation(final List<Location> locations, final Location location)
	{
		List<Location> result = locations;

		if (location != null)
		{
			if (result == null || result.isEmpty())
			{
				result = new ArrayList<>();
			}

			// compareTo puts higher timestamps first, so after sorting the oldest entries sit at
			// the end, where the trimming removes them.
			Collections.sort(result);

			// keep at most 50 locations, newest first
			while (result.size() >= 50)
			{
				result.remove(result.size() - 1);
			}

			// The new location goes first whatever its timestamp. With 50 stored, one is removed
			// and then this is added, leaving 50.
			result.add(0, location);
		}

		return result;
	}

	public static Location fromJson(String data)
	{
		return new Gson().fromJson(data, Location.class);
	}

	public static List<Location> loadListFromJson(String data)
	{
		Type listType = new TypeToken<List<Location>>() { }.getType();
		return new Gson().fromJson(data, listType);
	}

	public static String saveListToJson(List<Location> locations)
	{
		return new Gson().toJson(locations);
	}

	public static String toJson(Location location)
	{
		return new Gson().toJson(location);
	}

	public Location(final long time, final double latitude, final double longitude)
	{
		mTimestamp = time;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	@Override
	public int compareTo(final Location another)
	{
		// A null location is ordered as greater, so it sorts after non-null ones.
		if (another == null)
		{
			return -1;
		}

		return ((int) (another.getTimestamp() - mTimestamp));
	}

	/**
	 * Retrieve latitude value of this Location
	 *
	 * @return latitude
	 */
	public double getLatitude()
	{
		return mLatitude;
	}

	/**
	 * Retrieve longitude value of this Location
	 *
	 * @return longitude
	 */
	public double getLongitude()
	{
		return mLongitude;
	}

	/**
	 * Retrieve the timestamp at which this Location was encoded
	 *
	 * @return timestamp
	 */
	public long getTimestamp()
	{
		return mTimestamp;
	}
}
