/*
 * Collects the app's shared constants in one interface: mostly string keys under which settings,
 * flags and payload fields are stored or looked up, plus a few literal values such as server base
 * URLs and one boolean. CustomApplication.initLocale shows the usual use, passing LOCALE to
 * AppData.getProperty and acting on whatever string comes back. Every field is a compile-time
 * constant, so its value is copied into each class that reads it, and a change here takes effect
 * only once those readers are rebuilt. Keys are plain case-sensitive strings that mix camelCase,
 * snake_case and hyphenated forms, so each must be used exactly as spelled.
 */
package com.calletro.app;

/**
 * This class consists of application properties 
 *
 */
public interface APProperties {

	/**
	 * Unlike the neighbouring fields, this value is a two-character literal rather than a
	 * word-like key name.
	 */
	public static final String BANNER_PATERN = "%@";
	public static final String ALERT = "alert";

	/**
	 * Constant names and the key strings they hold often differ, as here where the name mentions
	 * new accounts and the value does not. When tracing where an entry is written or read, search
	 * for the string value as well as the constant name.
	 */
	public static final String NEW_ACCOUNTS_ID_KEY = "crossDomainAccountsId";
	public static final String ACCOUNT_ID_KEY = "accountId";
	public static final String FACEBOOK_ID_KEY = "facebookAppId";
	public static final String TWITTER_CONSUMER_KEY = "twitterKey";
	public static final String TWITTER_CONSUMER_SECRET = "twitterSecret";
	public static final String BROADCASTER_ID_KEY = "broadcasterId";
	public static final String LANGUAGES = "languages";
	public static final String API_KEY = "apiPrivateKey";
	public static final String PUBLIC_TAG_KEY ="publicTagKey";
	public static final String PUBLIC_REGISTERED_KEY ="publicRegisteredKey";
	public static final String PUBLIC_WELCOME_TEXT_KEY ="publicWelcomeKey";
	public static final String PUBLIC_ID_KEY ="publicIdKey";
	public static final String GOOGLE_API_PROJECT_NUMBER = "googleApiProjectNumber";

	public static final String FACEBOOK_PEMISSIONS_KEY = "facebookPermission";

	public static final String FACEBOOK_USER_PROFILE_ID = "facebookUserProfileID";
	public static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebookAccessToken";
	public static final String FACEBOOK_ACCESS_EXPIRATION_KEY = "facebookAccessExpiration";
	public static final String ENHANCED_FACEBOOK_PERMISSION = "enhanced_Facebook_Permission";

	public static final String SILENT_UUID_FAILURE = "uuid_failure";

	public static final String DO_NOT_USE_UDID = "dont_use_udid";

	public static final String TIMELINES = "timelines";
	public static final String TIMELINEID = "timelineId";
	/**
	 * This value ends in an underscore, which sets it apart from the other keys. Any suffix a
	 * caller joins to it becomes part of the key that is looked up.
	 */
	public static final String TIMEZONE_ID = "timezoneId_";
	public static final String TIME = "time";

	public static final String IS_RTL       = "isRtl";
	public static final String IS_PHONE_LANDSCAPE = "isPhoneLandscape";
	public static final String IS_TABLET_PORTRAIT = "isTabletPortrait";
	public static final String CONVERTED = "converted";
	/**
	 * APP_LOCALE and LOCALE are separate keys. CustomApplication.initLocale reads only LOCALE, and
	 * passes its value to the one-argument Locale constructor as a language code.
	 */
	public static final String APP_LOCALE = "appLocale";
	public static final String LOCALE = "locale";

	public static final String CUSTOM_ZAPP_SERVER = "custom_zapp_server";

	public static final String CUSTOM_CALLETRO2_SERVER = "custom_calletro_server";

	public static final String CUSTOM_STARS_SERVER = "custom_stars_server";
	
	public static final String FORCE_SERVERS_FROM_PROPERTIES = "force_servers_from_properties";
	
	public static final String POST_VOD_PROMOTED_LIST = "post_vod_promoted_list";

	public static final String ZAPP_SERVER_TYPE = "zapp_server_type";
	public static final String STARS_SERVER_TYPE = "stars_server_type";
	public static final String SERVER_TYPE = "server_type";

	/**
	 * These four fields are literal base URLs, not lookup keys. Each ends in a slash, so a
	 * relative path appended to one should not start with another slash.
	 */
	public static final String DEV_SERVER_HOST       = "https://admin.d8v.vendor.example/";
	public static final String PRODUCTION_HOST      = "https://admin.vendor.example/";
	public static final String QA_SERVER_HOST       = "https://admin.qa.vendor.example/";
	public static final String DEMO_SERVER_HOST	    = "https://admin.demo.vendor.example/";

	public static final String KEY_BASE_TABLET_CELL_STYLES_URL = "tablet_cell_styles_url";

	public static final String PUBLIC_PAGE_HOST = "http://public-page.example/";
	/**
	 * A key, not a URL, despite sitting next to PUBLIC_PAGE_HOST, which holds a literal value
	 * itself.
	 */
	public static final String APP_PUBLIC_PAGE = "app_public_page";

	public static final String SOUND = "sound";

	public static final String TO_CANCEL_UN_CAUGHT_EXCEPTION = "cancelMailException";


	public static final String URL_SCHEME_PREFIX = "url_scheme_prefix";

	public static final String MODEL_KEY                        = "model_key";
	public static final String PLAYER_SOCIALBAR_KEY             = "usePlayerSocialbar";
	public static final String DISABLE_PLAYER_RESUME_PERSISTANT_KEY         = "disablePlayerResume";
	public static final String FAVORITES_LIST_KEY                = "favoritesList";
	public static final String SORTED_FAVORITES_LIST_KEY        = "favListSorted";
	public static final String EPG_DISABLED_KEY                 = "epgDisabled";
	public static final String PLAYER_OFF_FEATURE_ENABLED       = "playerOffFeatureEnabled";
	public static final String IS_FEED_FEATURE_ACTIVE_KEY       = "isFeedFeatureActive";
	public static final String VODITEM_PAYLOAD_PARAMS           = "voditemPayloadParams";
	public static final String CHANNEL_PAYLOAD_PARAMS           = "channelPayloadParams";

	// for UI Builder
	public static final String ZAPP_VERSION                     = "zapp_app_version";
	public static final String ZAPP_UIBUILDER_USED              = "isUIBuilder";
	public static final String ZAPP_UIBUILDER_ROOT_API_USED     = "ui_builder_root_api";
	public static final String ZAPP_UIBUILDER_NAVIGATION_BAR_API_USED          = "ui_builder_navigation_bar_api";

	public static final String REMOVE_FONT_PADDING              = "removeFontPadding";

	public static final String VALIDATION_FLOW_CLASS_NAME       = "validationFlowClassName";
	public static final String GCM_REGISTRATION_ID              = "gcmRegistrationId";
	public static final String USER_ALLOWED_PUSH                = "userAllowedPush";

	/**
	 * A boolean compile-time constant rather than a key. Code that tests it is compiled with the
	 * value fixed, so a branch guarded by it cannot be switched at runtime, and flipping it means
	 * rebuilding every reader.
	 */
	public static final boolean IS_LOGGER                       = true;

	public static final String MEDIA_PLAYER_CONTROLLER          = "mediaPlayerController";

	public static final String PLAYER_360_CLASS_NAME            = "player360ClassName";

	public static final String ULTIMATE_QUESTION_DATA           = "questionData";
	public static final String ULTIMATE_QUESTION_CONTEXT        = "questionContext";

	public static final String VCAS_BOOT_ADDRESS                = "vcasBootAddress";
	public static final String VCAS_COMPANY_NAME                = "vcasCompanyName";


	public static final String IS_EPG_HANDLER_ENABLED            = "isEPGHandlerEnabled";
	public static final String IS_INTERNAL_PUSH_HANDLER_ENABLED  = "isInternalPushHandlerEnabled";

	public static final String SHOULD_OVERRIDE_TABLET_BEHAVIOR  = "shouldOverrideTabletBehavior";

	public static final String DISABLE_IMA_CLICK                = "disableImaClick";
	public static final String USE_PLAYER_FOLLOW_REDIRECT       = "usePlayerFollowRedirect";

    public static final String USE_REDIRECT_FOR_VIDEO_PREROLL   = "useRedirectForVideoPreroll";
	
	public static final String LOAD_ACCOUNT_WITH_VOUCHER_TEMPLATES       = "loadAccountWithVoucherParams";

	public static final String  ZAPP_APP_VERSION_ID = "zappVersionId";

	public static final String  ZAPP_APP_FAMILY_ID = "appFamilyId";

	public static final String CHROMECAST_APP_ID = "chromecast_app_id";

    public static final String DISPLAY_CUSTOM_NOTIFICATION      = "displayCustomNotification";

	public static final String DID_USE_FEATURE                  = "did_use_feature";

	public static final String VIDEO_ADS_PROVIDER = "videoAdsProvider";

    /*Push*/
    public static final String FEED_PUSH_ID             = "feed_id";
    public static final String FEED_PUSH_TAG            = "feed_tag";
    public static final String TIMELINE_PUSH_ID         = "timeline_id";
    public static final String COLLAPSE_KEY             = "collapse_key";
    public static final String FROM                     = "from";
    public static final String CHARACTER_PUSH_ID        = "character_id";
    public static final String EVENT_PUSH_ID            = "event_id";

    public static final String EVENT_SOURCE_IMAGE_URL   = "event_source_image_url";

	/**
	 * Holds the same string as EVENT_PUSH_ID above, so both constants address one entry. Changing
	 * either value alone would split them into two different keys.
	 */
	public static final String EVENT_ID                 = "event_id";

	/**
	 * Holds the same string as FEED_PUSH_ID in the push block, so a lookup through either name
	 * reaches the same entry.
	 */
	public static final String FEED_ID                  = "feed_id";

	//schema
    public static final String APP_VERION_CODE   = "appVersionCode";
    public static final String URL_SCHEME_DATA   = "url";

	public static final String SINGLE_BUNDLE_VERSION = "single_bundle_version";

	public static final String QUICK_BRICK_VERSION = "quick_brick_version";

	/**
	 * This key starts with a capital letter, unlike the other camelCase keys. Lookups are
	 * case-sensitive, so it must be written exactly this way.
	 */
	public static final String ZAPP_SDK_VERSION = "ZappSdkVersion";

	public static final String ZAPP_PIPES_ENABLED = "zappPipesEnabled";

	public static final String SHOW_IN_PORTRAIT = "set_intetitial_orientation_portrait";

	public static final String GOOGLE_INTERSTITIAL_AD_TYPE = "google_adunit_interstitial_type";

	public static final String BUCKET_ID = "bucketId";

	public static final String INTERSTITIAL_INTERVAL = "interstitial_expiration_interval";

	public static final String ALTERNATIVE_BUNDLE_ID = "alternativeBundleId";

	public static final String IGNORE_DEBUG_DIALOG = "ignore_debug_dialog";

	/**
	 * Hyphen-separated, unlike the camelCase and snake_case keys around it, and it must be matched
	 * exactly, hyphens included.
	 */
	public static final String STOREFRONT_REDEEM_VOUCHER_ENABLED = "storefront-redeem-voucher-enable";
	
	public static final String COUNT = "count";

	public static final String IS_INTERSTITIAL = "isInterstitial";

    public static final String LEGACY_APP = "legacyApp";

    public static final String CHARACTER_FEED_JSON_KEY = "characterJson";

	public static final String RIVERS_ID = "riversConfigurationId";

	public static final String GOOGLE_API_KEY = "googleApiKey";

	public static final String IS_GOOGLE_PLUS_ENABLE = "google_plus_enable";

	public static final String TIMELINE_GENERAL_INFO = "timeline_general_info";

	public static final String HIDE_TITLES_IN_STOREFRONT_KEY = "hideTitlesInStoreFront";
	public static final String FORCE_VOD_MP4_STREAM ="force_vod_mp4_stream";

	public static final String ACHIEVMENTS_URL = "achievments_url";

	public static final String ACHIEVMENTS_VIP_IMG_URL = "achievementImagePlaceHolder";

	public static final String ALARM_MANGER_PROGRAM_JSON = "alarmManegerProgramJson";

	public static final String ALARM_MANGER_NOTIFICATION_TO_PLAY_CHANNEL = "alarmManegerNotificationToPlayChannel";

	public static final String SHOULD_HIDE_AUDIO_PLAYER_NOTIFICATION = "shouldHideAudioPlayerNotification";

	public static final String ZOOM_OUT_PRELOADER_WEBVIEW = "zoomOutPreloaderWebview";

	/**
	 * This interface records only the names of flags such as this one, not their types or
	 * defaults. Each reader decides how to parse the stored string and what a missing entry means.
	 */
	public static final String AVOID_REMOTE_PLUGIN_CONFIGURATIONS_FETCHING = "avoidRemotePluginConfigurationsFetching";
}
