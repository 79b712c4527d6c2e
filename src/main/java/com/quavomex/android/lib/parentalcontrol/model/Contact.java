package com.quavomex.android.lib.parentalcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Contact from the phone's list, with allowed and priority flags. Gson keys come from the
 * SerializedName values.
 */
public class Contact implements Parcelable, Comparable<Contact>
{
	/**
	 * Parcelable Creator
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>()
	{
		/**
		 * Recreate an object from a Parcel
		 *
		 * @param in
		 * 	Parcel which contains the current Contact
		 *
		 * @return A copy of the current Contact
		 */
		public Contact createContact(Parcel in)
		{
			return new Contact(in);
		}

		/**
		 * Recreate an array of object from a Parcel
		 *
		 * @param size
		 * 	Number of elements in the array
		 *
		 * @return A copy of the current array of Contact
		 */
		public Contact[] createContactArray(int size)
		{
			return new Contact[size];
		}

		@Override
		public Contact createFromParcel(Parcel in)
		{
			return createContact(in);
		}

		@Override
		public Contact[] newArray(int size)
		{
			return createContactArray(size);
		}
	};

	/**
	 * These keys name the JSON fields. Changing one makes JSON stored earlier load with that field
	 * missing.
	 */
	@SerializedName("number")
	protected String mNumber;
	@SerializedName("name")
	protected String mName;
	@SerializedName("allowed")
	protected boolean mIsAllowed;
	@SerializedName("priority")
	protected boolean mIsPriority;

	/**
	 * Recreate an Contact object from a Parcel<br/><br/>
	 * Warning : must be in the same order as writeToParcel method<br/>
	 * @see {@link #writeToParcel(Parcel, int)}
	 *
	 * @param in
	 * 	Parcel which contains the Contact data
	 */
	public Contact(final Parcel in)
	{
		// Must read in the order writeToParcel writes: number, name, allowed, priority.
		this(in.readString(),
				in.readString(),
				in.readInt() != 0,
				in.readInt() != 0);
	}

	/**
	 * Create an Contact object
	 *
	 * @param number
	 * 	Number of this contact
	 * @param name
	 * 	Name of the Contact
	 * @param allowed
	 *    false if currently not allowed
	 * @param priority
	 *    True if contact has priority over global status
	 */
	public Contact(final String number, final String name, final boolean allowed, final boolean priority)
	{
		mNumber = number;
		mName = name;
		mIsAllowed = allowed;
		mIsPriority = priority;
	}

	public static Contact fromJson(String data)
	{
		return new Gson().fromJson(data, Contact.class);
	}

	public static List<Contact> loadListFromJson(String data)
	{
		Type listType = new TypeToken<List<Contact>>() { }.getType();
		return new Gson().fromJson(data, listType);
	}

	public static String saveListToJson(List<Contact> contacts)
	{
		return new Gson().toJson(contacts);
	}

	public static String toJson(Contact contact)
	{
		return new Gson().toJson(contact);
	}

	@Override
	public int compareTo(@NonNull final Contact another)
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
	 * Contacts are equal when both name and number match. A null name on either side gives false.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		if (o != null)
		{
			try
			{
				final Contact another = ((Contact) o);

				if (another.mName != null && mName != null)
				{
					result = mName.equals(another.mName) && mNumber.equals(another.mNumber);
				}
			}
			catch (final ClassCastException cce)
			{
				// not a Contact, so not equal
			}
		}

		return result;
	}

	/**
	 * Retrieve Contact's name
	 *
	 * @return a String representing the name of this Contact
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Retrieve Contact's phone number
	 *
	 * @return a String representing the number of this Contact
	 */
	public String getNumber()
	{
		return mNumber;
	}

	/**
	 * Retrieve Contact status
	 *
	 * @return  false if not allowed
	 */
	public boolean isAllowed()
	{
		return mIsAllowed;
	}

	/**
	 * Retrieve Contact status
	 *
	 * @return  false if contact has no priority over global status
	 */
	public boolean isPriority()
	{
		return mIsPriority;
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

	/**
	 * Set priority status of this Contact
	 *
	 * @param priority
	 * 	True or False
	 */
	public void setPriority(final boolean priority)
	{
		mIsPriority = priority;
	}

	/**
	 * Set the Contact name
	 *
	 * @param name
	 * 	Name to apply
	 */
	public void setName(final String name)
	{
		mName = name;
	}

	/**
	 * Set the Phone number of this Contact
	 *
	 * @param number
	 * 	Phone number to apply
	 */
	public void setNumber(final String number)
	{
		mNumber = number;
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
		// Field order here defines the parcel layout read by Contact(Parcel). Change both
		// together.
		dest.writeString(mNumber);
		dest.writeString(mName);
		dest.writeInt(mIsAllowed ? 1 : 0);
		dest.writeInt(mIsPriority ? 1 : 0);
	}
}
