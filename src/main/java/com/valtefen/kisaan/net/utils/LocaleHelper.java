/*
 * Applies a stored language choice to a Context. onAttach reads the saved language, falling back
 * to the device language, and hands it to setLocale. setLocale saves it again and returns a
 * Context whose resources use that locale: from API 24 a new configuration context, before that
 * the given context after updating its Resources in place. Because setLocale always saves, the
 * first onAttach stores the device language, and later calls use that stored value.
 */
package com.valtefen.kisaan.net.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class LocaleHelper {

    /**
     * Kept in the default shared preferences file, separate from the file AppsPrefs uses.
     */
    private static final String SELECTED_LANGUAGE = "force_locale";

    public static Context onAttach(Context context) {
        String language = getPersistedLanguage(context, Locale.getDefault().getLanguage());
        return setLocale(context, language);
    }

    public static Context setLocale(Context context, String language) {
        persist(context, language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return updateResourcesLegacy(context, language);
    }

    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
        // An empty stored value counts as unset: a stored "" with device language "en" yields
        // "en".
        if (language == null || language.isEmpty()) {
            return defaultLanguage;
        }
        return language;
    }

    private static void persist(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(SELECTED_LANGUAGE, language).commit();
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Copies the current configuration so the context's own is left unchanged;
        // createConfigurationContext then builds a separate context from the copy.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
