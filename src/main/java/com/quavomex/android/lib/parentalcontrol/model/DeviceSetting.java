package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class which handle one global setting of the device
 *
 */
public class DeviceSetting
{
	@SerializedName("code")
	protected String mSettingCode;
	@SerializedName("enabled")
	protected boolean mEnabled;
	@SerializedName("timestamp")
	protected long mTimestamp;

	/**
	 * Equality is by code alone, so removing then adding replaces any setting with the same code
	 * and moves it to the end. A non-null list is changed in place. A null newSetting returns the
	 * list unchanged, possibly null.
	 */
	public static List<DeviceSetting> addSetting(final List<DeviceSetting> settings, final DeviceSetting newSetting)
	{
		List<DeviceSetting> result = settings;

		if (newSetting != null)
		{
			if (result == null)
			{
				result = new ArrayList<>();
			}

			result.remove(newSetting);
			result.add(newSetting);
		}

		return result;
	}

	public static DeviceSetting fromJson(String data)
	{
		return new Gson().fromJson(data, DeviceSetting.class);
	}

	/**
	 * Indicate if the location permission setting is switched ON or OFF<br/>
	 * This permission means that user allows the local application to request location from the device
	 *
	 * @param settings
	 * 	List of settings to look in
	 * @return  True if the location permission setting is set to ON
	 */
	public static boolean isLocationPermSettingEnabled(final List<DeviceSetting> settings)
	{
		return isSettingEnabled(settings, "setting_location_perm");
	}

	/**
	 * Indicate if the location setting is switched ON or OFF
	 *
	 * @param settings
	 * 	List of settings to look in
	 * @return  True if the location setting is set to ON
	 */
	public static boolean isLocationSettingEnabled(final List<DeviceSetting> settings)
	{
		return isSettingEnabled(settings, "setting_location");
	}

	/**
	 * Return true or false depending on the setting status
	 *
	 * @param settings
	 * 	List of settings to look in
	 * @param settingCode
	 * 	Type of setting to analyse
	 * @return true if the setting is ON or false if it's OFF or missing
	 */
	public static boolean isSettingEnabled(final List<DeviceSetting> settings, final String settingCode)
	{
		if (settings != null && !settings.isEmpty() && settingCode != null)
		{
			for (final DeviceSetting setting : settings)
			{
				if (settingCode.equals(setting.mSettingCode))
				{
					return setting.mEnabled;
				}
			}
		}

		return false;
	}

	public static List<DeviceSetting> loadListFromJson(String data)
	{
		Type listType = new TypeToken<List<DeviceSetting>>() { }.getType();
		return new Gson().fromJson(data, listType);
	}

	public static String saveListToJson(List<DeviceSetting> settings)
	{
		return new Gson().toJson(settings);
	}

	/**
	 * Set device setting of location permission to enabled or disabled
	 *
	 * @param settings
	 * 	List of possible settings
	 * @param enabled
	 * 	New state of the setting<br/>
	 * 	{@link #isLocationPermSettingEnabled(List)}
	 *
	 * @return a list of settings containing the new setting
	 */
	public static List<DeviceSetting> setLocationPermSetting(final List<DeviceSetting> settings, final boolean enabled)
	{
		// Timestamp is in seconds, not milliseconds.
		return addSetting(settings, new DeviceSetting("setting_location_perm", enabled, Calendar.getInstance().getTimeInMillis() / 1000));
	}

	/**
	 * Set device setting to enabled or disabled
	 *
	 * @param settings
	 * 	List of possible settings
	 * @param enabled
	 * 	New state of the setting<br/>
	 * 	{@link #isLocationSettingEnabled(List)}
	 *
	 * @return a list of settings containing the new setting
	 */
	public static List<DeviceSetting> setLocationSetting(final List<DeviceSetting> settings, final boolean enabled)
	{
		return addSetting(settings, new DeviceSetting("setting_location", enabled, Calendar.getInstance().getTimeInMillis() / 1000));
	}

	public static String toJson(DeviceSetting setting)
	{
		return new Gson().toJson(setting);
	}

	public DeviceSetting(final String settingCode, final boolean enabled, long timestamp)
	{
		mSettingCode = settingCode;
		mEnabled = enabled;
		mTimestamp = timestamp;
	}

	/**
	 * Settings are equal by code alone. The enabled flag and timestamp are ignored, and a null
	 * code is never equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		if (o != null)
		{
			try
			{
				final DeviceSetting another = ((DeviceSetting) o);

				if (another.mSettingCode != null && mSettingCode != null)
				{
					result = mSettingCode.equals(another.mSettingCode);
				}
			}
			catch (final ClassCastException cce)
			{
				// not a DeviceSetting, so not equal
			}
		}

		return result;
	}
}
