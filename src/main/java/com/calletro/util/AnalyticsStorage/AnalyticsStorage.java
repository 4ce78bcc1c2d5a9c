/*
 * Keeps analytics user properties, standard properties, the set of keys counted as default
 * properties, an enabled flag and a distinct id, mirroring most of this state in the preference
 * store so it survives restarts. init(), run by the constructor, reloads the flag and the JSON
 * objects from preferences. Each setter merges the new values into the stored object, writes
 * everything back through saveState(), then forwards the new values to AnalyticsAgentUtil. Default
 * properties are a subset of the standard properties, selected by key.
 */
package com.calletro.util.AnalyticsStorage;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to store and save analytics state
 */

public class AnalyticsStorage implements Serializable
{
    public static final String EMAIL_KEY = "Email";
    public static final String NAME_KEY = "Name";
    public static final String LAST_NAME_KEY = "LastName";
    public static final String USER_NAME_KEY = "UserName";
    public static final String FIRST_NAME_KEY = "FirstName";

    public static final String PHONE_KEY = "Phone";
    public static final String USER_PROPERTIES_KEY = "userPropertiesKey";
    public static final String STANDART_PROPERTIES_KEY = "standartPropertiesKey";
    public static final String DEFAULT_PROPERTIES_KEY = "defaultPropertiesKey";
    public static final String ENVIRONMENT_KEY = "Environment";
    public static final String PLATFORM_KEY = "Platform";
    public static final String ANDROID_TV = "Android TV";

    public static final String IDS_KEYS = "ID";
    public static final String SOCIAL_IDS_KEYS = "SocialIDs";
    public static final String IP_KEY = "IP Address";

    private static final String IS_ANALYTICS_ENABLED_KEY = "is_analytics_enabled_key";

    /**
     * Six user-identity keys, filled once by the static block below in a fixed order;
     * getSpecialPropertiesKeys hands out this same array rather than a copy.
     */
    private static final String[] specialPropertiesKeys;

    static
    {
        specialPropertiesKeys = new String[6];
        specialPropertiesKeys[0] = NAME_KEY;
        specialPropertiesKeys[1] = FIRST_NAME_KEY;
        specialPropertiesKeys[2] = LAST_NAME_KEY;
        specialPropertiesKeys[3] = USER_NAME_KEY;
        specialPropertiesKeys[4] = EMAIL_KEY;
        specialPropertiesKeys[5] = PHONE_KEY;
    }


    /**
     * These three fields are transient, so Java serialization carries only distinctId and
     * latestScreen. A deserialized instance does not run this class's constructor, so init() has
     * to be called again to reload them from preferences.
     */
    private transient JSONObject userProperties;
    private transient JSONObject standardProperties;

    /**
     * Static, so every instance shares one key set, and each init() call replaces it with the copy
     * read from preferences.
     */
    private static Set<String> defaultPropertiesKeys;

    private transient boolean isAnalyticsEnabled;

    public String distinctId;
    private String latestScreen = "N/A";

    public AnalyticsStorage()
    {
        init();
    }

    public static String[] getSpecialPropertiesKeys() throws JSONException
    {
        return specialPropertiesKeys;
    }

    /**
     * Writes all three collections under their preference keys. setProperties calls this after
     * every merge, so the preferences always reflect the latest in-memory state.
     */
    private void saveState()
    {
        PreferenceUtil.getInstance().setStringPref(USER_PROPERTIES_KEY, userProperties.toString());
        PreferenceUtil.getInstance().setStringPref(STANDART_PROPERTIES_KEY, standardProperties.toString());
        PreferenceUtil.getInstance().setStringPref(DEFAULT_PROPERTIES_KEY, SerializationUtils.toJson(defaultPropertiesKeys));
    }

    /**
     * Copies each key of newProperties into properties, so existing keys are overwritten and
     * absent keys are kept. For example, merging {"A":2} into {"A":1,"B":3} gives {"A":2,"B":3}.
     */
    private void setProperties(JSONObject properties, JSONObject newProperties)  throws JSONException
    {
        Iterator iterator=  newProperties.keys();

        while(iterator.hasNext())
        {
            String key = (String)iterator.next();
            Object value = newProperties.get(key);
            properties.put(key, value);
        }

        saveState();
    }

    public boolean getAnalyticsEnabled()
    {
        return isAnalyticsEnabled;
    }

    public void setAnalyticsEnabled(boolean enabled)
    {
        // The preference is written only when the value actually changes; repeated calls with the
        // same value cost nothing.
        if(enabled != getAnalyticsEnabled()) {
            isAnalyticsEnabled = enabled;
            PreferenceUtil.getInstance().setBooleanPref(IS_ANALYTICS_ENABLED_KEY , enabled);
        }
    }

    public Map<String, String> getDefaultMapProperties() throws JSONException
    {
        // TreeMap orders the result by key. Keys in the default set that have no standard value
        // are skipped, and values are turned into strings.
        Map<String, String> defaults = new TreeMap<>();
        for (String key : defaultPropertiesKeys)
        {
            if (standardProperties.has(key))
                defaults.put(key, standardProperties.get(key).toString());
        }
        return defaults;
    }

    public JSONObject getDefaultProperties() throws JSONException
    {
        JSONObject defaults = new JSONObject();
        for (String key : defaultPropertiesKeys)
        {
            if (standardProperties.has(key))
            	defaults.put(key, standardProperties.get(key));
        }
        return defaults;
    }

    public String getID()
    {
        return distinctId;
    }

    public String getLatestScreenView()
    {
        return latestScreen;
    }

    public JSONObject getStandardProperties() throws JSONException
    {
        // Round-tripping through a JSON string returns a separate object, so callers that change
        // it cannot alter the stored properties.
        return new JSONObject(standardProperties.toString());
    }

    public JSONObject getUserProperties() throws JSONException
    {
        return new JSONObject(userProperties.toString());
    }

    public boolean hasID()
    {
        return StringUtil.isNotEmpty(getID());
    }

    public void init()
    {
        // Analytics counts as enabled until a false value has been stored.
        isAnalyticsEnabled = PreferenceUtil.getInstance().getBooleanPref(IS_ANALYTICS_ENABLED_KEY, true);

        String userPropertiesJSON = PreferenceUtil.getInstance().getStringPref(USER_PROPERTIES_KEY, "{}");
        String standartPropertiesJSON = PreferenceUtil.getInstance().getStringPref(STANDART_PROPERTIES_KEY, "{}");
        String defaultPropertiesKeysJSON = PreferenceUtil.getInstance().getStringPref(DEFAULT_PROPERTIES_KEY, "[]");

        try
        {
            userProperties = new JSONObject(userPropertiesJSON);
            standardProperties = new JSONObject(standartPropertiesJSON);
            // If a parse throws JSONException, it is only printed, and the fields after the
            // failing one keep whatever they held before.
            defaultPropertiesKeys = SerializationUtils.fromJson(defaultPropertiesKeysJSON, Set.class);

        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void sendAnalyticsProperties() throws JSONException
    {
        AnalyticsAgentUtil.sendStandartProperties(getStandardProperties());
        AnalyticsAgentUtil.sendUserProperties(getUserProperties());
    }

    public void setDefaultProperty(JSONObject defaultProperty) throws JSONException, IllegalAccessException
    {
        // The keys are added before setStandardProperties, so the saveState() call inside it
        // persists the enlarged key set together with the values.
        Iterator iterator = defaultProperty.keys();

        while(iterator.hasNext())
        {
            String key = (String)iterator.next();
            defaultPropertiesKeys.add(key);
        }

        setStandardProperties(defaultProperty);
    }

    public void setDefaultProperty(String name, String value) throws JSONException, IllegalAccessException
    {
        JSONObject jo = new JSONObject();
        jo.put(name, value);
        defaultPropertiesKeys.add(name);
        setStandardProperties(jo);
    }

    public void setID(String id)
    {
        // The id can be set only once. setID("a") followed by setID("b") keeps "a" for as long as
        // hasID() reports it as non-empty.
        if(!hasID())
        {
            distinctId = id;
            saveState();
        }
    }

    public void setScreenView(String screen)
    {
        // Held only in memory; saveState() does not write the screen name.
        latestScreen = screen;
    }

    public void setStandardProperties(JSONObject properties) throws JSONException, IllegalAccessException
    {
        setProperties(standardProperties, properties);
        AnalyticsAgentUtil.sendStandartProperties(properties);
    }

    public void setUserProperties(JSONObject properties) throws JSONException, IllegalAccessException
    {
        setProperties(userProperties, properties);
        AnalyticsAgentUtil.sendUserProperties(properties);
    }
}
