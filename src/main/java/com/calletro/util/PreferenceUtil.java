/*
 * Wraps Android SharedPreferences in cached instances: one for the default preference file and one
 * for each named file, created lazily by the synchronized getInstance overloads. Each instance
 * resolves its SharedPreferences once in the constructor through the application context from
 * AppContext, so that context must be available before first use. Reads delegate directly to that
 * handle, and every write opens a new editor and commits synchronously. String arrays are stored
 * as one delimiter-joined string, and Serializable objects as JSON text through
 * SerializationUtils.
 */
package com.calletro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calletro.util.serialization.SerializationUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PreferenceUtil {

    /**
     * Instance for the default preference file, kept apart from the named-file map.
     */
    private static PreferenceUtil instance = null;
    /**
     * Entries are never removed, so each file name keeps one instance for the life of the process.
     */
    private static HashMap<String, PreferenceUtil> instances = new HashMap<String, PreferenceUtil>();

    /**
     * Null selects the default preference file; it is set only in the constructor.
     */
    private String PREF_FILE = null;

    public static final String DELIM = ",";

    public static final String FLIP_RTL_BEHAVIOR = "flipRTL";

    private SharedPreferences sharedPreferences = null;

    private PreferenceUtil() {
        this(null);
    }

    private PreferenceUtil(String prefFile) {
        PREF_FILE = prefFile;
        // The handle is resolved once here, and all later reads and edits reuse it.
        sharedPreferences = getSharedPreferences();
    }

    /**
     * The context argument is not used; AppContext supplies the context instead.
     */
    public static synchronized PreferenceUtil getInstance(Context context) {
        return getInstance();
    }

    public static synchronized PreferenceUtil getInstance() {
        if (instance == null)
            instance = new PreferenceUtil();
        return instance;
    }

    public static synchronized PreferenceUtil getInstance(String prefFileName) {

        // isEmpty counts null, "" and " " as empty, so all three share the default instance
        // instead of naming a file.
        if (StringUtil.isEmpty(prefFileName))
            return getInstance();

        if (instances.get(prefFileName) == null) {
            instances.put(prefFileName, new PreferenceUtil(prefFileName));
        }

        return instances.get(prefFileName);
    }

    public void deleteAllData() {
        getEditor().clear().commit();
    }

    public void deleteValue(String key) {
        getEditor().remove(key).commit();
    }

    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    public boolean getBooleanPref(String key, boolean def) {
        return sharedPreferences.getBoolean(key, def);
    }

    public Context getContext() {
        return AppContext.get();
    }

    public SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    public float getFloatPref(String key, float def) {
        return sharedPreferences.getFloat(key, def);
    }

    public int getIntPref(String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    public long getLongPref(String key, long def) {
        return sharedPreferences.getLong(key, def);
    }

    /**
     * A missing key passes "" to fromJson. The cast is unchecked, so a mismatch between type and T
     * shows up only where the caller uses the result.
     */
    public <T extends Serializable> T getSerializableElement(Type type, String key) {
        String serializedElement = getStringPref(key, "");
        return (T) SerializationUtils.fromJson(serializedElement, type);
    }

    /**
     * Each call builds a fresh lookup from PREF_FILE rather than returning the cached field.
     */
    public SharedPreferences getSharedPreferences() {
        SharedPreferences preferences = null;
        if (PREF_FILE == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        } else {
            preferences = getContext().getSharedPreferences(PREF_FILE, getContext().MODE_PRIVATE);
        }

        return preferences;
    }

    public String[] getStringArrayPref(String key, String[] def) {
        return getStringArrayPref(key, def, DELIM);
    }

    public String[] getStringArrayPref(String key, String[] def, String delim) {
        String tmpStr = getStringPref(key, null);
        // Stored "a,b" gives ["a","b"], while a stored "" returns def. split treats delim as a
        // regex, so metacharacters such as "|" must be escaped.
        if (tmpStr != null && tmpStr.length() > 0)
            return tmpStr.split(delim);
        else
            return def;
    }

    public String getStringPref(String key, String def) {
        return sharedPreferences.getString(key, def);
    }

    public void removePref(String key) {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        editor.commit();
    }

    public void setBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setFloatPref(String key, float value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void setIntPref(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setLongPref(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.commit();
    }

    public <T extends Serializable> void setSerializableElement(Serializable obj, String key) {
        String serializedElementStr = SerializationUtils.toJson(obj);
        setStringPref(key, serializedElementStr);
    }


    public void setStringArrayPref(String key, String[] arrPref) {
        setStringArrayPref(key, arrPref, DELIM);
    }

    /**
     * A null array leaves any stored value untouched. An empty array stores "", which reads back
     * as def. An element that contains delim does not round-trip: ["a,b"] reads back as ["a","b"].
     */
    public void setStringArrayPref(String key, String[] arrPref, String delim) {
        if (arrPref != null) {
            String tmpStr = "";
            for (int i = 0; i < arrPref.length; i++) {
                if (i > 0)
                    tmpStr += delim;
                tmpStr += arrPref[i];
            }
            setStringPref(key, tmpStr);
        }
    }


    /**
     * commit writes synchronously, so callers block until the value is persisted.
     */
    public void setStringPref(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }

}
