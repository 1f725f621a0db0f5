package com.solreza.gedstar.otd;

import java.util.Map;

/**
 * A widget model keeps its preferences as string values mapped by key, stored in the file named by
 * getPrefname.
 */
public interface WidgetModelInterface {

    /**
     * Initializes the preference values.
     */
    void init();

    /**
     * Returns the preferences to be saved, mapped by key.
     */
    Map<String, String> getPrefsToSave();

    /**
     * Method to get the preference file name for the widget flavor.
     *
     * @return The preference file name.
     */
    String getPrefname();

    /**
     * Method to set the specific preference by key with its value.
     *
     * @param key   The node key for this preference.
     * @param value The value of the preference at the key node.
     */
    void setValueForPref(String key, String value);
}
