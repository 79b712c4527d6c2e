package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.StringTokenizer;

/**
 * Class which handles Connection information about Devices
 */
public final class Connection
{
	protected long mDuration;
	protected String mStartTime;

  /**
   * Starts a new connection at the current hour and minute, joined with ':', with no time counted
   * yet.
   */
  public Connection()
  {
  	mStartTime = TimeUtil.getCurrentHour() + ":" + TimeUtil.getCurrentMinuts();
	  mDuration = 0;
  }

 	/**
 	 * Null or empty data gives a fresh Connection at the current time. Data with no '/' throws
 	 * NoSuchElementException on the second token.
 	 */
 	public static Connection fromString(final String data)
  {
    final Connection connection = new Connection();

	  if (data != null && !data.isEmpty())
	  {
		  final StringTokenizer stringTokenizer = new StringTokenizer(data, "/");

		  if (stringTokenizer != null && stringTokenizer.countTokens() > 0)
		  {
			  connection.mStartTime = stringTokenizer.nextToken();
			  connection.mDuration = Long.valueOf(stringTokenizer.nextToken());
		  }
	  }

    return connection;
  }

	/**
	 * Convert the Connection to a string format, ready to be store
	 * @param connection
	 * 	Connection to convert
	 *
	 * @return  A String to store
	 */
  public static String toString(final Connection connection)
  {
  	// The leading 'T' is the separator Day.fromString splits connections on. A Connection with
  	// start "10:5" and 60 gives "T10:5/60".
  	return(connection == null) ? null : "T" + connection.mStartTime + "/" + connection.mDuration;
  }

  public void incrementDuration(final long duration)
  {
  	mDuration += duration;
  }
}
