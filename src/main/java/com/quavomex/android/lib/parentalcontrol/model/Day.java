/*
 * Tracks one day of connection time as a label, a running total and a list of connections, and
 * converts it to and from a string. For example, "J3/120T8:15/60" parses to label "J3", total 120
 * and one connection of 60, and toString writes the label, "/", the total, each connection and a
 * closing "|".
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One day of stats: its day number, its total time and its connections.
 */
public class Day
{
	/**
	 * incrementConnectionDuration always adds time to the last entry.
	 */
	protected List<Connection> mConnections;
	protected long mDuration;
	protected String mDayNumber;

	/**
	 * Starts with one open connection, so time can be added right away.
	 */
	public Day()
	{
		mDayNumber = "J" + TimeUtil.getCurrentDayNumberOfWeek();
		mConnections = new ArrayList<>();
		mConnections.add(new Connection());
		mDuration = 0;
	}

	public static Day fromString(final String day)
	{
		return fromString(day, true);
	}

	/**
	 * Null input gives null. Empty input, or addNewEntry set to false with no connection parts,
	 * leaves the list empty, and incrementConnectionDuration then throws.
	 */
	public static Day fromString(final String day, final boolean addNewEntry)
	{
		Day result = null;

		if (day != null)
		{
			result = new Day();
			// Drops the constructor's default entry so that only parsed connections remain.
			result.mConnections.clear();
			final StringTokenizer tokenizer = new StringTokenizer(day, "T");

			if (tokenizer.countTokens() > 0)
			{
				final StringTokenizer second = new StringTokenizer(tokenizer.nextToken(), "/");
				result.mDayNumber = second.nextToken();
				// The total must be an int-sized number, or NumberFormatException is thrown.
				result.mDuration = Integer.valueOf(second.nextToken());

				while (tokenizer.hasMoreTokens())
				{
					result.mConnections.add(Connection.fromString(tokenizer.nextToken()));
				}

				if (addNewEntry)
				{
					// Opens a fresh connection, so new time is not added to a stored one.
					result.mConnections.add(new Connection());
				}
			}
		}

		return result;
	}

	public static String toString(final Day day)
	{
		String result = null;

		if (day != null)
		{
			final StringBuilder stringBuilder = new StringBuilder("");
			stringBuilder.append(day.mDayNumber).append("/").append(day.mDuration);

			for (final Connection connection : day.mConnections)
			{
				stringBuilder.append(Connection.toString(connection));
			}

			result = stringBuilder.append("|").toString();
		}

		return result;
	}

	public void addConnection()
	{
		mConnections.add(new Connection());
	}

	public String getDayNumber()
	{
		return mDayNumber;
	}

	public long getDuration()
	{
		return mDuration;
	}

	public void incrementConnectionDuration(final long duration)
	{
		mDuration += duration;
		// Adds to both the day total and the current connection.
		mConnections.get(mConnections.size() - 1).incrementDuration(duration);
	}
}
