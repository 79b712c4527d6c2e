package com.quavomex.android.lib.parentalcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Defines a warning on device.
 */
public class Warning implements Parcelable {

  //=============================
  // Attributes
  //=============================

  /** The manufacturer of the device which will display the warning */
  @SerializedName("device_manufacturer")
  protected String mManufacturer;

  /** The model of the device which will display the warning */
  @SerializedName("device_model")
  protected String mModel;

  /** The start version of android where warning will be displayed */
  @SerializedName("android_version_start")
  protected String mStartVersion;

  /** The end version of android where warning will be displayed */
  @SerializedName("android_version_end")
  protected String mEndVersion;

  /** The content of the warning to display */
  @SerializedName("warning_content")
  protected String mWarningContent;

  /** The title of the warning to display */
  @SerializedName("warning_title")
  protected String mWarningTitle;

  //=============================
  // Constructor
  //=============================

  public Warning(Parcel in) {
    // The six strings are read in the order writeToParcel writes them; changing one order without
    // the other shifts values into the wrong fields.
    this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
  }

  /**
   * Constructor.
   *
   * @param manufacturer      The manufacturer of the device which will display the warning.
   * @param model             The model of the device which will display the warning.
   * @param startVersion      The start version of android where warning will be displayed.
   * @param endVersion        The end version of android where warning will be displayed.
   * @param warningContent    The content of the warning to display.
   * @param warningTitle      The title of the warning to display.
   */
  public Warning(String manufacturer, String model, String startVersion, String endVersion,
                 String warningContent, String warningTitle) {
    mManufacturer = manufacturer;
    mModel = model;
    mStartVersion = startVersion;
    mEndVersion = endVersion;
    mWarningContent = warningContent;
    mWarningTitle = warningTitle;
  }

  //=============================
  // Static methods
  //=============================

  /**
   * Loads a list of warnings from a JSON string.
   *
   * @param json The JSON string.
   * @return The list of warnings.
   */
  public static List<Warning> loadListFromJson(String json) {
    // The TypeToken keeps the element type, so Gson builds Warning objects matched by the
    // SerializedName keys.
    return new Gson().fromJson(json, new TypeToken<List<Warning>>() {}.getType());
  }

  //=============================
  // Methods
  //=============================

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  /**
   * Gets the text.
   *
   * @return The text.
   */
  public String getText() {
    return this.mWarningContent;
  }

  /**
   * Gets the title.
   *
   * @return The title.
   */
  public String getTitle() {
    return this.mWarningTitle;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must match the Parcel constructor: manufacturer, model, start, end, content,
    // title.
    dest.writeString(mManufacturer);
    dest.writeString(mModel);
    dest.writeString(mStartVersion);
    dest.writeString(mEndVersion);
    dest.writeString(mWarningContent);
    dest.writeString(mWarningTitle);
  }

  public static final Parcelable.Creator<Warning> CREATOR = new Parcelable.Creator<Warning>()
  {
    @Override
    public Warning createFromParcel(Parcel in)
    {
      return createWarning(in);
    }

    @Override
    public Warning[] newArray(int size)
    {
      return createArray(size);
    }

    // Used by createFromParcel and newArray so that both creator methods share one place of
    // construction.
    public Warning createWarning(Parcel in) { return new Warning(in); }
    public Warning[] createArray(int size) { return new Warning[size]; }
  };
}
