/*
 * Wraps the app's private SharedPreferences file, named by PREF_NAME, in static typed read and
 * write helpers keyed by the constants below. Every write opens a fresh editor through getEditor,
 * stores one value and commits it at once. Every read goes through getPreferences and returns the
 * caller's default when the key is absent. The class holds no state of its own, so callers need
 * only a Context.
 */
package com.selvonor.togolist.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    public static final int MODE = Context.MODE_PRIVATE;
    public static final String PREF_NAME = "togolist";

    /**
     * Key names for stored settings; read each key with the same type it was written with, since
     * SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static final String BACKUPMODE = "BACKUPMODE";
    public static final String SOUNDNOTIFICATION = "SOUNDNOTIFICATION";
    public static final String VIBRATION = "VIBRATION";
    public static final String FIRSTTIME = "FIRSTTIME";
    public static final String FONTSIZE = "FONTSIZE";
    public static final String KEEPSCREENON = "KEEPSCREENON";
    public static final String REMOVEADS = "REMOVEADS";
    public static final String LAUNCHCOUNT = "LAUNCHCOUNT";
    public static final String LASTBACKUPDATE = "LASTBACKUPDATE";
    public static final String FIRSTDAYOFTHEWEEK = "FIRSTDAYOFTHEWEEK";
    public static final String ISINTROFINISH = "ISINTROFINISH";

    public static void writeBoolean(final Context context, final String key, final boolean value) {
        // commit() writes synchronously on the calling thread, and its success flag is discarded
        // here.
        getEditor(context).putBoolean(key, value).commit();
    }

    public static boolean readBoolean(final Context context, final String key, final boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void writeInteger(final Context context, final String key, final int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static int readInteger(final Context context, final String key, final int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void writeString(final Context context, final String key, final String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String readString(final Context context, final String key, final String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void writeFloat(final Context context, final String key, final float value) {
        getEditor(context).putFloat(key, value).commit();
    }

    public static float readFloat(final Context context, final String key, final float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static void writeLong(final Context context, final String key, final long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static long readLong(final Context context, final String key, final long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Android caches SharedPreferences per name, so repeated calls return the same shared
     * instance.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    /**
     * Each call returns a new editor whose changes take effect only when it is committed.
     */
    public static SharedPreferences.Editor getEditor(final Context context) {
        return getPreferences(context).edit();
    }

}
