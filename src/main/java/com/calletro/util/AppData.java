/*
 * Keeps one shared, lazily created instance holding the app's properties, localization data,
 * locale, store type and a few runtime flags, reached through static getters and setters.
 * Properties come from the bundled calletro.properties asset through loadProperties. On first
 * access the instance is replaced by its JSON copy from shared preferences when one exists.
 * Setters that change saved data raise a static dirty flag, mirrored into APDynamicConfiguration,
 * and persistAppData writes the instance back as JSON on a background task only while that flag is
 * set. The locale and the registration id are also kept under their own preference keys.
 */
package com.calletro.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanrelix.BuildConfig;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapp.model.APAppMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/*
 * exposes all application data that saved to shared preferences, like: properties, settings, display language etc.
 * all data access is getter/setter based
 */
public class AppData
{
	private static final String TAG = AppData.class.getSimpleName();
	/**
	 * Preference key under which persistAppData stores, and recoverAppDataIfNeeded reads, the JSON
	 * of the whole instance.
	 */
	private static final String APP_DATA_JSON = "AppDataJson";  // share preferences key
	private static final String SEARCHABLE_ITEMS_KEY = "searchable items key";
	public static final String IS_APP_RUNNING = "is_app_running";

	private static AppData _instance;

	/**
	 * Starts true, so a persistAppData call made before any setter still writes; the finally block
	 * of recovery clears it.
	 */
	private static boolean isDirty = true;
	/**
	 * When false, both recovery from preferences and writes to them are skipped.
	 */
	private static boolean serializationEnabled = true;
	
	public static HashSet<String> screensWithoutStatusBar; // used to go full screen on relevant screens
	
	/**
	 * Static, so it survives the instance being replaced by a recovered copy.
	 */
	private static Map<String, Object> extensionMap;
	
	//Application store type.
	public enum ApplicationStore {
		
		/**
		 * Maps each build store to the store value used elsewhere; for example android resolves to
		 * google_play.
		 */
		android(AppData.ZappStore.google_play),
		amazon(AppData.ZappStore.amazon),
		samsung(ZappStore.samsung_store);
		
		public ZappStore zappStore;
		
		private ApplicationStore(ZappStore zappStore) {
			this.zappStore = zappStore;
		}
		
		public ZappStore getZappStore(){
			return zappStore;
		}
	}
	
	public enum ZappStore {
		
		google_play,
		amazon,
		samsung_store
	}
	
	private Locale locale = null;
	private List<String> availableLocalizations = new ArrayList<String>();
	private boolean isPlayerRunning = false;
	private boolean isTakeovereventInProcess = false;
	private boolean isSyncButtonActive = true;

    /**
     * Defaults to the store fixed at build time; a recovered copy or setApplicationStore can
     * replace it.
     */
    private ApplicationStore applicationStore = BuildConfig.STORE;

    private Properties properties;
    private HashMap<String,String> appStrings;

    private APDynamicConfiguration dynamicConfiguration = APDynamicConfiguration.getInstance();

    private boolean accountLoadedSuccessfuly = false;

    /**
     * Set only after a recovery attempt ends without throwing, so a failed attempt is retried on
     * the next getInstance call.
     */
    private transient boolean recovered = false;

    private AppData() {
        dynamicConfiguration.initialize();
	}

	/**
	 * Resets the account-specific state flags
	 */
	public static void clearAccountData(){
		AppData appData = AppData.getInstance();
		appData.isPlayerRunning = false;
		appData.isTakeovereventInProcess = false;
		appData.isSyncButtonActive = true;
	}

	public static ApplicationStore getApplicationStore() {
		return getInstance().applicationStore;
	}
	
	public static String[] getArrayProperty(String propertyName) {
		return getArrayProperty(propertyName, ";");
	}	

    public static List<String> getAvailableLocalizations() {
        return getInstance().availableLocalizations;
    }

    /**
     * Missing or empty values give false; otherwise the trimmed text is parsed, so " TRUE " gives
     * true and "yes" gives false.
     */
    public static boolean getBooleanProperty(String propertyName) {
        String property = getProperty(propertyName);
        boolean returnValue = false;

        if (!StringUtil.isEmpty(property)) {
            returnValue = Boolean.parseBoolean(property.trim());
        }
        return returnValue;
    }

    public static String getCrossDomainAccountId()
    {
        return AppData.getProperty("crossDomainAccountsId");
    }

    public static String getGCMRegistrationId()
    {
        return PreferenceUtil.getInstance().getStringPref("gcmRegistrationId", null);
    }

    /**
     * Every call runs the recovery check, and the first successful recovery may swap _instance for
     * the deserialized copy, which is why _instance is read again afterwards rather than returning
     * the object created here.
     */
    public static synchronized AppData getInstance() {
        if (_instance == null) {
            _instance = new AppData();
        }

        _instance.recoverAppDataIfNeeded(AppContext.get());
        return _instance;
    }

    /**
     * Any parse failure, including a missing property, returns defValue; the text is not trimmed,
     * so "42" gives 42 but " 42" gives defValue.
     */
    public static int getIntegerProperty(String propertyName, int defValue) {

        int returnValue = defValue;

        try {
            returnValue = Integer.valueOf(getProperty(propertyName));
        } catch (Exception e) {
            //do nothing
        }

        return  returnValue;
    }

    /**
     * Appends the app version code, so code 57 gives "loadingSequenceCached57" and each new
     * version starts with the flag unset, read as false.
     */
    private static String getLoadingSequenceCachedKey(){
        return "loadingSequenceCached"+ OSUtil.getAppVersionCode(AppContext.get());
    }

    /**
     * On first use falls back to the "appLocale" preference and caches the result in memory
     * without rewriting it; while that still yields null, the lookup repeats on each call.
     */
    public static Locale getLocale()
    {
        Locale locale = getInstance().locale;
        if (locale == null) {
            String locStr = PreferenceUtil.getInstance().getStringPref("appLocale", null);
            locale = SerializationUtils.fromJson(locStr, Locale.class);
            setLocale(locale);
        }
        return locale;
    }

    public static HashMap<String, String> getLocalizationStrings()
    {
        return getInstance().appStrings;
    }

    public static Properties getProperties() {
        return getInstance().properties;
    }

    /**
     * Reads straight from properties, which stays null until loadProperties succeeds or recovery
     * restores it, so calling earlier throws NullPointerException.
     */
    public static String getProperty(String propertyName) {
        return getInstance().properties.getProperty(propertyName);
    }

    public static boolean isAccountLoadedSuccessfully(){
        return getInstance().accountLoadedSuccessfuly;
    }

	private static boolean isDirty() {
        return isDirty|| APDynamicConfiguration.isDirty();
	}

    public static boolean isLoadingSequenceCached() {

        return getBooleanProperty(getLoadingSequenceCachedKey());
    }

	public static boolean isRTL() {
        return getBooleanProperty("isRtl");
	}

    public static boolean isSyncButtonActive() {
        return getInstance().isSyncButtonActive;
    }

    public static boolean isTakeovereventInProcess() {
        return getInstance().isTakeovereventInProcess;
    }

    public static boolean isUIBuilder() {
        return getBooleanProperty("isUIBuilder");
    }

    public static boolean isUiBuilderNavBarApiUsed() {
        return getBooleanProperty("ui_builder_navigation_bar_api");
    }

    public static boolean isUiBuilderRootApiEnabled() {

        return getBooleanProperty("ui_builder_root_api");
    }

    public static boolean isZappPipesEnabled() {

        return getBooleanProperty("zappPipesEnabled");
    }

    /**
     * On the first load the file's set is taken as a whole; on later loads each key is copied in
     * through setProperty, so file values overwrite same-named keys while other keys remain. A
     * missing or unreadable asset is only logged.
     */
    public static void loadProperties(Context context) {
        try {

            Properties props = new Properties();
            try (InputStream in = context.getAssets().open("calletro.properties")) {
                props.load(in);
            }

            if (getInstance().properties == null) {
                getInstance().properties = props;
            } else {
                Enumeration<?> e = props.propertyNames();

                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    setProperty(key, props.getProperty(key));
                }
            }

			String s3Host = getInstance().properties.getProperty("s3_hostname");
			if (!TextUtils.isEmpty(s3Host)) {
				APLogger.debug(TAG, "s3_hostname key is defined as " + s3Host);
				APAppMetaData.setHost(s3Host);
			}

			// The comma-separated "languages" property, e.g. "en,fr" giving en and fr, fills the
			// list only when it is empty, so a recovered or set list is kept.
			if (getInstance().availableLocalizations.isEmpty()){
				String[] locLangs = getArrayProperty("languages", ",");
				if (locLangs != null && locLangs.length > 0) {
					getInstance().availableLocalizations.addAll(Arrays.asList(locLangs));
				}
			}
			
            // Marks the data for the next persistAppData call.
            setDirty(true);
        } catch (IOException e) {
            APLogger.error(TAG, "Missing properties file");
        }
    }

	/**
	 * Does nothing when serialization is off or nothing changed; otherwise the write runs off the
	 * calling thread, so this returns before the data is stored.
	 */
	public static void persistAppData(final Context context) {
		if (!serializationEnabled) {
			return;
		}
		if(isDirty()) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(Void... params) {
					// Cleared before the write, so a change made while it runs marks the data dirty
					// again. A failed write is not retried until the next change.
					setDirty(false);
					try {
						String asStr = SerializationUtils.toJson(AppData.getInstance());
						PreferenceUtil.getInstance().setStringPref(APP_DATA_JSON, asStr);
					} catch (Throwable t) {
						APLogger.error(TAG, "Failed to persist AppData");
						t.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}

    /**
     * Does not mark data dirty.
     */
    public static void setAccountLoadedSuccessfully(){

        getInstance().accountLoadedSuccessfuly = true;
    }

    public static void setApplicationStore(ApplicationStore applicationStore) {
        getInstance().applicationStore = applicationStore;
        setDirty(true);
    }
	
    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up here.
     */
    public static void setAvailableLocalizations(List<String> availableLocalizations) {
        getInstance().availableLocalizations = availableLocalizations;
        setDirty(true);
    }

    public static void setBooleanProperty(String propertyName, boolean value) {
        getInstance().properties.setProperty(propertyName, String.valueOf(value));
        setDirty(true);
    }

    /**
     * Sets both flags together, since isDirty() reports true if either is set.
     */
    private static void setDirty(boolean isDirty) {//NOT SYNCHRONIZED! FIXME
        AppData.isDirty = isDirty;
        APDynamicConfiguration.setDirty(isDirty);
    }

    public static void setGCMRegistrationId(String registrationId)
    {
        PreferenceUtil.getInstance().setStringPref("gcmRegistrationId", registrationId);
    }

    public static void setIsSyncButtonActive(boolean isSyncButtonActive) {
        getInstance().isSyncButtonActive = isSyncButtonActive;
    }
    /**
     * Stored as an ordinary property under the version-specific key, so it is saved with the next
     * persist.
     */
    public static void setLoadingSequenceCached(boolean loadingSequenceCached) {
        setBooleanProperty(getLoadingSequenceCachedKey(), loadingSequenceCached);
    }

    /**
     * Keeps the locale in memory only.
     */
    public static void setLocale(Locale locale) {
        setLocale(locale, false);
    }

	public static void setLocalizationStrings(HashMap<String, String> appString) {
        getInstance().appStrings = appString;
        setDirty(true);
    }
	
    /**
     * Requires properties to be loaded; see getProperty.
     */
    public static void setProperty(String propertyName, String value) {
        getInstance().properties.setProperty(propertyName, value);
        setDirty(true);
    }

    public static void setTakeovereventInProcess(boolean isTakeovereventInProcess){
        getInstance().isTakeovereventInProcess = isTakeovereventInProcess;
    }

    /**
     * Restores the persisted AppData from shared preferences once, if serialization is enabled
     */
    public void recoverAppDataIfNeeded(Context context){
        if(!serializationEnabled || recovered){
            return;
        }
        try{
            // Sets AppContext from the argument only when none is set yet, before preferences are
            // read.
            if(AppContext.get() == null){
                AppContext.set(context);
            }

            String asStr = PreferenceUtil.getInstance().getStringPref(APP_DATA_JSON, "");
            if(!TextUtils.isEmpty(asStr)){
                AppData fromJson = SerializationUtils.fromJson(asStr, AppData.class);
                if(fromJson != null){
                    _instance = fromJson;
                    if(fromJson.locale != null) {
                        CustomApplication.setApplicationLocale(fromJson.locale);
                    }
                    _instance.initAccountData();
                } else {
                    APLogger.error(TAG, "AppData serialization is null");
                }
            }
            _instance.recovered = true;
        } catch (Throwable t){
            APLogger.error(TAG, "Failed to recover AppData");
            t.printStackTrace();
        } finally {
            setDirty(false);
        }
    }

    /**
     * Writes the static field, so the map is shared whichever instance is current.
     */
    public void setExtensionMap(Map extensionMap) {
    	AppData.extensionMap = extensionMap;
    }

    /**
     * The delimiter is a regular expression for String.split; a missing or empty property gives an
     * empty array, never null.
     */
    public static String[] getArrayProperty(String propertyName, String delimiter) {

        String property = getProperty(propertyName);
        String[] returnValue = new String[0];

        if (!StringUtil.isEmpty(property)) {
            returnValue = property.split(delimiter);
        }
        return returnValue;
    }

    /**
     * An empty value counts as missing, so both an absent key and "" return defaultValue.
     */
    public static String getProperty(String propertyName, String defaultValue) {

        String property = getProperty(propertyName);
        String returnValue;

        if (StringUtil.isEmpty(property)) {
            returnValue = defaultValue;
        } else {
            returnValue = property;
        }
        return returnValue;
    }

    /**
     * Does not mark data dirty; with persist true the locale is also written as JSON under
     * "appLocale", which getLocale reads back.
     */
    public static void setLocale(Locale locale, boolean persist)
    {
        getInstance().locale = locale;
        if(persist){
            String locStr = SerializationUtils.toJson(locale);
            PreferenceUtil.getInstance().setStringPref("appLocale", locStr);
        }
    }

    public static Object getAPExtension(String id){
        return null;
    }

    private void initAccountData(){
    }


}
