package com.solreza.gedstar.otd;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps the string values of one widget in the preferences file that getPrefname names. Each
 * field is stored under a key made of the widget id and the field name, so that the widgets of one
 * provider share the file.
 */
public abstract class PrefWidgetModel implements WidgetModelInterface
{
  private int mWidgetId;

  public PrefWidgetModel(int widgetId)
  {
    mWidgetId = widgetId;
  }

  /**
   * Returns the key under which the field of this widget is stored, e.g. "42_dbPath".
   */
  public String getStoredKeyForFieldName(String fieldName)
  {
    // The "_" after the digits keeps widget 4's prefix "4_" from matching widget 42's keys.
    return String.valueOf(mWidgetId) + "_" + fieldName;
  }

  public void savePreferences(Context ctx)
  {
    SharedPreferences.Editor editor = ctx.getSharedPreferences(getPrefname(), Context.MODE_PRIVATE).edit();
    for (Map.Entry<String, String> entry : getPrefsToSave().entrySet())
      editor.putString(getStoredKeyForFieldName(entry.getKey()), entry.getValue());
    editor.commit();
  }

  /**
   * Sets each stored value of this widget through setValueForPref.
   *
   * @return false when nothing is stored for this widget.
   */
  public boolean retrievePrefs(Context ctx)
  {
    SharedPreferences prefs = ctx.getSharedPreferences(getPrefname(), Context.MODE_PRIVATE);
    // The empty field name gives just the prefix, e.g. "42_".
    String prefix = getStoredKeyForFieldName("");
    boolean found = false;
    // init runs first, so fields with nothing stored keep the values init gave them.
    init();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
    {
      if (entry.getKey().startsWith(prefix))
      {
        // The full stored key is passed, not the bare field name, and a value of any type arrives
        // as its string.
        setValueForPref(entry.getKey(), String.valueOf(entry.getValue()));
        found = true;
      }
    }
    return found;
  }

  public void removePrefs(Context ctx)
  {
    SharedPreferences.Editor editor = ctx.getSharedPreferences(getPrefname(), Context.MODE_PRIVATE).edit();
    // Removes only the fields that getPrefsToSave lists now.
    for (String fieldName : getPrefsToSave().keySet())
      editor.remove(getStoredKeyForFieldName(fieldName));
    editor.commit();
  }

  /**
   * Removes the stored values of every widget of the provider.
   */
  public static void clearAllPreferences(Context ctx, String prefname)
  {
    // Clears the whole file, which holds every widget of that provider.
    ctx.getSharedPreferences(prefname, Context.MODE_PRIVATE).edit().clear().commit();
  }
}
