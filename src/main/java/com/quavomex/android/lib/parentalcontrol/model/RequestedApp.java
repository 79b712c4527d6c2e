/*
 * Holds a package name and display name, stored in JSON under "package" and "name", and treats two
 * instances as equal when their package names match.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Class handling a requested application
 */
public class RequestedApp
{
	@SerializedName("package")
	protected String mPackageName;
	@SerializedName("name")
	protected String mName;

	public RequestedApp(final String packageName, final String name)
	{
		mPackageName = packageName;
		mName = name;
	}

	public static RequestedApp fromJson(String data)
	{
		return new Gson().fromJson(data, RequestedApp.class);
	}

	public static List<RequestedApp> loadListFromJson(String data)
	{
		Type listType = new TypeToken<List<RequestedApp>>() { }.getType();
		return new Gson().fromJson(data, listType);
	}

	public static String saveListToJson(List<RequestedApp> apps)
	{
		return new Gson().toJson(apps);
	}

	public static String toJson(RequestedApp app)
	{
		return new Gson().toJson(app);
	}

	/**
	 * The name is ignored. A null package on either side makes the result false, even when an
	 * object is compared with itself, and any object that is not a RequestedApp fails the cast and
	 * returns false.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		if (o != null)
		{
			try
			{
				final RequestedApp another = ((RequestedApp) o);

				if (another.mPackageName != null && mPackageName != null)
				{
					result = mPackageName.equals(another.mPackageName);
				}
			}
			catch (final ClassCastException cce)
			{
				// not a RequestedApp, so not equal
			}
		}

		return result;
	}

	public String getName()
	{
		return mName;
	}

	public String getPackageName()
	{
		return mPackageName;
	}
}
