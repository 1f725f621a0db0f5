/*
 * Holds one widget's display settings and converts them to and from string preferences through
 * PrefWidgetModel. Every flag is kept as "T" or "F", and the notify day and code version as
 * decimal text. getPrefsToSave can therefore hand the fields over unchanged, and setValueForPref
 * can copy stored strings straight back. The boolean and int getters convert on each read.
 * retrieveModel builds a model for a widget id and returns it only when the base class reports a
 * successful load, otherwise null.
 */
package com.solreza.gedstar.otd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OTDWidgetModel extends PrefWidgetModel
{
  /**
   * Returned by getPrefname and passed to the base class when clearing all stored settings for
   * this provider.
   */
  private static String OTD_WIDGET_PROVIDER_NAME = "com.solreza.gedstar.otd.OtdWidgetProvider";

  /**
   * Field names used as map keys in getPrefsToSave and, through getStoredKeyForFieldName, matched
   * in setValueForPref; a renamed key no longer matches values already stored, so that field keeps
   * its default.
   */
  private static String PREF_DATABASE_PATH  = "dbPath";
  private static String PREF_BIRTHS         = "showBirths";
  private static String PREF_DEATHS         = "showDeaths";
  private static String PREF_MARRIAGES      = "showMarriages";
  private static String PREF_AGES           = "showAges";
  private static String PREF_NOTIFY         = "showNotifications";
  private static String PREF_NOTIFY_DAY     = "notifyDay";
  private static String PREF_PHOTOS         = "showPhotos";
  private static String PREF_SORT_SURNAME   = "sortSurname";
  private static String PREF_SURNAME_FIRST  = "surnameFirst";
  private static String PREF_CODE_VERSION   = "codeVersion";

  /**
   * Defaults kept by any field that no stored value or setter replaces: births, deaths, marriages
   * and ages on; notifications, photos and both surname options off.
   */
  private String mDbPath        = "";
  private String mShowBirths    = "T";
  private String mShowDeaths    = "T";
  private String mShowMarriages = "T";
  private String mShowAges      = "T";
  private String mShowNotify    = "F";
  private String mNotifyDay     = "0";
  private String mShowPhotos    = "F";
  private String mSortSurname   = "F";
  private String mSurnameFirst  = "F";
  private String mCodeVersion   = "0";

  public OTDWidgetModel(int widgetId)
  {
    super(widgetId);
  }

  /**
   * Sets each flag from its boolean; notify day and code version keep "0".
   */
  public OTDWidgetModel(int widgetId, String dbPath,
      boolean showBirths, boolean showDeaths, boolean showMarriages,
      boolean showAges, boolean showNotify, boolean showPhotos,
      boolean sortSurname, boolean surnameFirst)
  {
    super(widgetId);

    mDbPath        = dbPath;
    mShowBirths    = (showBirths)    ? "T" : "F";
    mShowDeaths    = (showDeaths)    ? "T" : "F";
    mShowMarriages = (showMarriages) ? "T" : "F";
    mShowAges      = (showAges)      ? "T" : "F";
    mShowNotify    = (showNotify)    ? "T" : "F";
    mShowPhotos    = (showPhotos)    ? "T" : "F";
    mSortSurname   = (sortSurname)   ? "T" : "F";
    mSurnameFirst  = (surnameFirst)  ? "T" : "F";
  }

  public void setDbPath(String dbPath)
  {
    mDbPath = dbPath;
  }

  public void setBirthOpt(boolean flag)
  {
    mShowBirths = (flag) ? "T" : "F";
  }

  public void setDeathOpt(boolean flag)
  {
    mShowDeaths = (flag) ? "T" : "F";
  }

  public void setMarriageOpt(boolean flag)
  {
    mShowMarriages = (flag) ? "T" : "F";
  }

  public void setAgeOpt(boolean flag)
  {
    mShowAges = (flag) ? "T" : "F";
  }

  public void setNotifyOpt(boolean flag)
  {
    mShowNotify = (flag) ? "T" : "F";
  }

  /**
   * Stored as decimal text, e.g. day 7 becomes "7".
   */
  public void setNotifyDay(int day)
  {
    mNotifyDay = String.valueOf(day);
  }

  public void setPhotoOpt(boolean flag)
  {
    mShowPhotos = (flag) ? "T" : "F";
  }

  public void setSortSurname(boolean flag)
  {
    mSortSurname = (flag) ? "T" : "F";
  }

  public void setSurnameFirst(boolean flag)
  {
    mSurnameFirst = (flag) ? "T" : "F";
  }

  public void setCodeVersion(int version)
  {
    mCodeVersion = String.valueOf(version);
  }

  public String getDbPath()
  {
    return mDbPath;
  }

  /**
   * True only for exactly "T"; any other stored text reads as false.
   */
  public boolean getBirthOpt()
  {
    return mShowBirths.equals("T");
  }

  public boolean getDeathOpt()
  {
    return mShowDeaths.equals("T");
  }

  public boolean getMarriageOpt()
  {
    return mShowMarriages.equals("T");
  }

  public boolean getAgeOpt()
  {
    return mShowAges.equals("T");
  }

  public boolean getNotifyOpt()
  {
    return mShowNotify.equals("T");
  }

  /**
   * Integer.parseInt throws NumberFormatException if the stored text isn't a decimal integer.
   */
  public int getNotifyDay()
  {
    return Integer.parseInt(mNotifyDay);
  }

  public boolean getPhotoOpt()
  {
    return mShowPhotos.equals("T");
  }

  public boolean getSortSurname()
  {
    return mSortSurname.equals("T");
  }

  public boolean getSurnameFirst()
  {
    return mSurnameFirst.equals("T");
  }

  public int getCodeVersion()
  {
    return Integer.parseInt(mCodeVersion);
  }

  /**
   * Nothing to set up; the field initializers supply all defaults.
   */
  @Override public void init()
  {
  }

  /**
   * Copies one stored value into its field by matching prefKey against the stored form of each
   * field name. Keys that match none are ignored, and the value is taken as is, with no check that
   * it is "T", "F" or numeric.
   */
  @Override
  public void setValueForPref(String prefKey, String prefValue)
  {
    if (prefKey.equals(getStoredKeyForFieldName(PREF_DATABASE_PATH)))
      mDbPath = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_BIRTHS)))
      mShowBirths = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_DEATHS)))
      mShowDeaths = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_MARRIAGES)))
      mShowMarriages = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_AGES)))
      mShowAges = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_NOTIFY)))
      mShowNotify = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_NOTIFY_DAY)))
      mNotifyDay = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_PHOTOS)))
      mShowPhotos = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_SORT_SURNAME)))
      mSortSurname = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_SURNAME_FIRST)))
      mSurnameFirst = prefValue;
    else if (prefKey.equals(getStoredKeyForFieldName(PREF_CODE_VERSION)))
      mCodeVersion = prefValue;
  }

  @Override
  public String getPrefname()
  {
    return OTD_WIDGET_PROVIDER_NAME;
  }

  /**
   * Builds a new map on each call with all eleven fields, keyed by the plain field names.
   */
  @Override
  public Map<String, String> getPrefsToSave()
  {
    Map<String, String> map = new HashMap<String, String>();
    map.put(PREF_DATABASE_PATH, mDbPath);
    map.put(PREF_BIRTHS, mShowBirths);
    map.put(PREF_DEATHS, mShowDeaths);
    map.put(PREF_MARRIAGES, mShowMarriages);
    map.put(PREF_AGES, mShowAges);
    map.put(PREF_NOTIFY, mShowNotify);
    map.put(PREF_NOTIFY_DAY, mNotifyDay);
    map.put(PREF_PHOTOS, mShowPhotos);
    map.put(PREF_SORT_SURNAME, mSortSurname);
    map.put(PREF_SURNAME_FIRST, mSurnameFirst);
    map.put(PREF_CODE_VERSION, mCodeVersion);
    return map;
  }

  public static void clearAllPreferences(Context ctx)
  {
    PrefWidgetModel.clearAllPreferences(ctx, OTD_WIDGET_PROVIDER_NAME);
  }

  /**
   * Returns null when retrievePrefs reports failure, so callers such as CfgOTDWidgetActivity must
   * supply their own defaults.
   */
  public static OTDWidgetModel retrieveModel(Context ctx, int widgetId)
  {
    OTDWidgetModel model = new OTDWidgetModel(widgetId);
    if ( !model.retrievePrefs(ctx) )
      model = null;
    return( model );
  }
}
