/*
 * Switches the app's language at run time: updatelanguage applies a copy of the application
 * resources' configuration with the new locale and layout direction, then saves the code under the
 * force_locale preference key that ConfirmFarmer reads back.
 */
package com.valtefen.kisaan.net;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class KisaanApplication extends Application {

    private static final String SELECTED_LANGUAGE = "force_locale";

    public static void updatelanguage(Context context, String language) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Locale locale = new Locale(language);
        Resources resources = appContext.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // commit writes synchronously, so the choice is stored before the method returns.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(SELECTED_LANGUAGE, language).commit();
    }
}
