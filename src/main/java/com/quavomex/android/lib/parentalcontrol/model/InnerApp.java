/*
 * Holds a name, package name, class name, second package name and int icon for an app, and
 * converts lists of them to and from JSON with Gson. There is no SerializedName, so the JSON keys
 * are the field names.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Class which handles information about Inner Application for this device
 */
public class InnerApp
{
	private String name;
  private String packageName;
  private String className;
  private String fakePackageName;
  private int icon;

  public InnerApp(final String name,
  								final String packageName,
  								final String className,
  								final String fakePackageName,
  								final int icon)
  {
  	this.name = name;
  	this.packageName = packageName;
  	this.className = className;
  	this.fakePackageName = fakePackageName;
  	this.icon = icon;
  }

	/**
	 * Renaming a field changes the stored JSON keys and stops older data from loading into it;
	 * null input gives null.
	 */
	public static List<InnerApp> loadListFromJson(String data)
	{
		Type listType = new TypeToken<List<InnerApp>>() { }.getType();
		return new Gson().fromJson(data, listType);
	}

	public static String saveListToJson(List<InnerApp> innerApps)
	{
		return new Gson().toJson(innerApps);
	}

	public String getClassName()
	{
		return className;
	}

	public String getFakePackageName()
	{
		return fakePackageName;
	}

	public int getIcon()
	{
		return icon;
	}

	public String getName()
	{
		return name;
	}
}
