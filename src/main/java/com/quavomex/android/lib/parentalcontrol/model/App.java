package com.quavomex.android.lib.parentalcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Class which handles information about installed Application for this device
 */
public class App implements Parcelable, Comparable<App>
{
	/**
	 * Parcelable Creator
	 */
	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>()
	{
		/**
		 * Recreate an object from a Parcel
		 *
		 * @param in
		 * 	Parcel which contains the current App
		 *
		 * @return A copy of the current App
		 */
		public App createApp(Parcel in)
		{
			// Must stay in step with writeToParcel, since fields are read back by position.
			return new App(in);
		}

		/**
		 * Recreate an array of object from a Parcel
		 *
		 * @param size
		 * 	Number of elements in the array
		 *
		 * @return A copy of the current array of App
		 */
		public App[] createAppArray(int size)
		{
			return new App[size];
		}

		@Override
		public App createFromParcel(Parcel in)
		{
			return createApp(in);
		}

		@Override
		public App[] newArray(int size)
		{
			return createAppArray(size);
		}
	};

	@SerializedName("package")
	protected String mPackageName;
	@SerializedName("name")
	protected String mName;
	@SerializedName("allowed")
	protected boolean mIsAllowed;
	@SerializedName("subapp")
	protected boolean mIsSubApp;
	@SerializedName("critical")
	protected boolean mIsCritical;
	@SerializedName("browser")
	protected boolean mIsBrowser;

	/**
	 * Recreate an App object from a Parcel<br/><br/>
	 * Warning : must be in the same order as writeToParcel method<br/>
	 * @see {@link #writeToParcel(Parcel, int)}
	 *
	 * @param in
	 * 	Parcel which contains the App data
	 */
	public App(Parcel in)
	{
		// Each boolean was written as 1 or 0, so any non-zero int reads back as true.
		this(in.readString(),
				in.readString(),
				in.readInt() != 0,
				in.readInt() != 0,
				in.readInt() != 0,
				in.readInt() != 0);
	}

	/**
	 * Create an App object
	 *
	 * @param packageName
	 * 	Package of the App
	 * @param name
	 * 	Name of the App
	 * @param allowed
	 *    false if currently not allowed
	 * @param isSubApp
	 *    True if it's a subapp
	 * @param critical
	 *    True if it's a critical app
	 * @param isBrowser
	 *    True if it's a browser app
	 */
	public App(final String packageName, final String name, final boolean allowed, final boolean isSubApp, final boolean critical, final boolean isBrowser)
	{
		mPackageName = packageName;
		mName = name;
		mIsAllowed = allowed;
		mIsSubApp = isSubApp;
		mIsCritical = critical;
		mIsBrowser = isBrowser;
	}

	/**
	 * Gson fills the fields by their SerializedName keys, so renaming a key breaks JSON that was
	 * stored earlier.
	 */
	public static App fromJson(String data)
	{
		return new Gson().fromJson(data, App.class);
	}

	public static List<App> loadListFromJson(String data)
	{
		Type listType = new TypeToken<List<App>>(){}.getType();
		return new Gson().fromJson(data, listType);
	}

	public static String saveListToJson(List<App> apps)
	{
		return new Gson().toJson(apps);
	}

	/**
	 * Sort and order the list of given apps
	 *
	 * @param apps
	 * 	List of Apps
	 */
	public static List<App> sort(List<App> apps)
	{
		if (apps != null && !apps.isEmpty())
		{
			// sort by name
			Collections.sort(apps);

			// sort to place subApps after parent
			List<App> subApps = new ArrayList<>();

			for (final Iterator<App> iterator = apps.iterator(); iterator.hasNext();)
			{
				final App app = iterator.next();

				// remove subApps from main list
				if (app.isSubApp())
				{
					subApps.add(app);
					iterator.remove();
				}
			}

			// Each subapp is inserted at the parent's index + 1, so several subapps of one parent
			// end up in reverse name order. With subapps S1 and S2 of P, the list goes P,S1 and
			// then P,S2,S1.
			for (final App toAdd : subApps)
			{
				int i = 0;

				for (final App app : apps)
				{
					// parent found, insert subapp after
					if (app.getPackageName().equals(toAdd.getPackageName()))
					{
						// The list is changed while a for-each loop walks it. The break straight
						// after the insert keeps the iterator from being used again.
						apps.add(i + 1, toAdd);
						break;
					}

					i++;
				}

				// parent not in the list, keep the subapp at the end
				if (i == apps.size())
				{
					apps.add(toAdd);
				}
			}
		}
		return apps;
	}

	public static String toJson(App app)
	{
		return new Gson().toJson(app);
	}

	@Override
	public int compareTo(final App another)
	{
		// Orders by name only. A null name on either side throws NullPointerException.
		return mName.compareTo(another.mName);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Apps are equal by package name alone. If either package name is null, the result is false,
	 * even when comparing an App to itself.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		if (o != null)
		{
			try
			{
				final App another = ((App) o);

				if (another.mPackageName != null && mPackageName != null)
				{
					result = mPackageName.equals(another.mPackageName);
				}
			}
			catch (final ClassCastException cce)
			{
				// not an App, so not equal
			}
		}

		return result;
	}

	/**
	 * Retrieve Application's name
	 *
	 * @return Application's name
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Retrieve Application package
	 *
	 * @return Application package
	 */
	public String getPackageName()
	{
		return mPackageName;
	}

	/**
	 * Retrieve Application status
	 *
	 * @return  false if not allowed
	 */
	public boolean isAllowed()
	{
		return mIsAllowed;
	}

	public boolean isBrowser()
	{
		return mIsBrowser;
	}

	/**
	 * Retrieve Application status
	 *
	 * @return  true if critical
	 */
	public boolean isCritical()
	{
		return mIsCritical;
	}

	/**
	 * Retrieve Application status
	 *
	 * @return  true if sub Application
	 */
	public boolean isSubApp()
	{
		return mIsSubApp;
	}

	/**
	 * Set the allowed status
	 *
	 * @param allowed
	 */
	public void setAllowed(boolean allowed)
	{
		mIsAllowed = allowed;
	}

	public void setBrowser(boolean browser)
	{
		mIsBrowser = browser;
	}

	public void setCritical(boolean critical)
	{
		mIsCritical = critical;
	}

	/**
	 * Set the application name
	 *
	 * @param name
	 * 	Name to apply
	 */
	public void setName(final String name)
	{
		mName = name;
	}

	/**
	 * Set the package name
	 *
	 * @param name
	 * 	Name to apply
	 */
	public void setPackageName(final String name)
	{
		mPackageName = name;
	}

	/**
	 * Set the subapplication status
	 *
	 * @param subApp
	 * 	True if subapplication
	 */
	public void setSubApp(final boolean subApp)
	{
		mIsSubApp = subApp;
	}

	/**
	 * Flatten this object in to a Parcel.
	 *
	 * @param dest The Parcel in which the object should be written.
	 * @param flags Additional flags about how the object should be written.
	 * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
	 */
	@Override
	public void writeToParcel(Parcel dest, final int flags)
	{
		// Field order here defines the parcel layout read by App(Parcel). Change both together.
		dest.writeString(mPackageName);
		dest.writeString(mName);
		dest.writeInt(mIsAllowed ? 1 : 0);
		dest.writeInt(mIsSubApp ? 1 : 0);
		dest.writeInt(mIsCritical ? 1 : 0);
		dest.writeInt(mIsBrowser ? 1 : 0);
	}
}
