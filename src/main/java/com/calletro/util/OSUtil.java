/*
 * Static helpers that wrap the Android platform for the rest of the app. They cover dp, sp and
 * pixel conversion, screen size and density checks, looking up resource identifiers by name,
 * device and app identity strings, image decoding and file creation, and starting mail or dialer
 * activities. Most helpers take their context from AppContext.get() instead of a parameter, so
 * that must be ready before they are called. Every by-name resource lookup goes through
 * getResourceIdentifier and its shared cache, and every screen-size check goes through
 * getScreenSize. getDeviceData combines several identity helpers into the report that
 * launchSupportMail appends, and all mail launchers share startEmailActivity.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calletro.identityservice.UUIDUtil;
import com.calletro.session.SessionStorage;
import com.calletro.util.asynctask.AsyncTaskListener;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This module servers as the only interface to the
 * Operating System and platform for the whole application.
 * <br/>
 *
 */
public class OSUtil {
    /**
     * Two-level cache. The outer key is the resource type, such as "drawable", and the inner map
     * holds name to identifier. Entries are never removed, and a 0 (no match) result is stored
     * like any other, so a missing name is looked up only once per type.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>> mResourceIdentifiers = new ConcurrentHashMap<>();

    private static String cachedAdvertisingId;

    /**
     * Uses the application context's display metrics and truncates the result. For example, 10 dp
     * at density 2.625 gives 26.25, which becomes 26.
     */
    public static int convertDPToPixels(float dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps,
                AppContext.get().getResources().getDisplayMetrics());
    }

    public static int convertPixelsToDP(int pixels) {
        // Divides by the default display's density and rounds up. For example, 100 px at density 3
        // gives 33.33, which becomes 34.
        return (int) Math.ceil(pixels / getDisplayMetrics().density);
    }

    /**
     * SP scaling includes the user's font scale as well as density, and the float result is
     * returned without rounding.
     */
    public static float convertSPToPixels(Context context, int sps) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sps,
                context.getResources().getDisplayMetrics());
    }

    public static File createImageFile() throws IOException {

        // The timestamp only goes down to the second. createTempFile inserts its own unique part
        // between prefix and suffix, so two calls in the same second still produce distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falls back to the external storage root when the public Pictures folder is not an
        // existing directory.
        if (!storageDir.isDirectory()) {
            storageDir = Environment.getExternalStorageDirectory();
        }
        // The file is actually created, empty, on disk before the method returns.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    public static Uri createRawUri(String rawResourceId) {
        final Uri result;
        int identifier = getRawResourceIdentifier(rawResourceId);
        // Resources.getIdentifier gives 0 for an unknown name, so the method returns null rather
        // than building a URI for identifier 0.
        if (identifier > 0) {
            result = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + getPackageName() + "/" + identifier);
        } else {
            result = null;
        }
        return result;
    }

    public static File createTextFile(Context context, String name, String text) {
        File result = null;
        try {
            // MODE_PRIVATE writes into the app's internal files directory and replaces any
            // existing file with the same name.
            FileOutputStream outputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
            // getBytes() uses the platform default charset.
            outputStream.write(text.getBytes());
            outputStream.close();
            // Only this File handle is returned; on any exception the failure is logged and null
            // is returned instead.
            result = new File(context.getFilesDir(), name);
        } catch (Exception e) {
            Log.d("OSUtil", "Failed to create file: " + e.getMessage());
            e.printStackTrace();
        }
        return result;

    }

    public static Bitmap decodeFile(String path) {//you can provide file path here
        final int REQUIRED_SIZE = 1024;
        int scale = 1;
        Options o = new Options();
        // First pass decodes only the header, filling outWidth and outHeight without allocating
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int
                width_tmp = o.outWidth
                , height_tmp = o.outHeight;
        // Halves both sides and doubles the sample size until both are below 1024. For example,
        // 3000x2000 becomes 1500x1000 (scale 2), then 750x500 (scale 4), so the image is decoded
        // at a quarter of each side. An unreadable file leaves the bounds at -1, so the loop is
        // skipped and scale stays 1.
        while (width_tmp >= REQUIRED_SIZE || height_tmp >= REQUIRED_SIZE) {
            width_tmp = width_tmp / 2;
            height_tmp = height_tmp / 2;
            scale = scale * 2;
        }
//decode with inSampleSize
        Options o2 = new Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, o2);
    }

    public static void dimNavigationBar(View view) {
        if (getAPIVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Reaches setSystemUiVisibility through reflection with the low-profile flag; any
                // exception is swallowed and the view is left unchanged.
                Method method = View.class.getMethod("setSystemUiVisibility", int.class);
                method.invoke(view, View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } catch (Exception e) {
            }
        }
    }

    public static Bitmap extractImaghPathFromUri(Context context, Uri imageURI) {
        Bitmap result = null;
        try {
            // Decodes the full-size bitmap behind a content URI; on a missing file or I/O error
            // the stack trace is printed and null is returned.
            result = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageURI);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retrieve the API version of the current device
     *
     * @return Android API version as int: <br/>
     * 1 : Base.
     * <br/>
     * 2 : 1.1.
     * <br/>
     * 3 : 1.5.
     * <br/>
     * 4 : 1.6.
     * <br/>
     * 5 : 2.0
     * <br/>
     * 6 : 2.0.1
     * <br/>
     * 7 : 2.1
     * <br/>
     * ...
     */
    public static int getAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getActivityDisplayHeight(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The decor view reports 0 until it has been laid out, so calling this too early gives 0.
        return decorView.getHeight();
    }

    public static int getActivityDisplayWidth(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        return decorView.getWidth();
    }

    public static int getActivityOrientation(Activity activity) {
        int screenWidth = getActivityDisplayWidth(activity);
        int screenHeigth = getActivityDisplayHeight(activity);
        // Defaults to landscape and switches to portrait only when width is strictly less than
        // height. A square view, or an unmeasured 0x0 one, counts as landscape.
        int result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (screenWidth < screenHeigth) {
            result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return result;
    }

    public static void getAdvertisingId(Context context, AsyncTaskListener<String> listener) {
         // Calls the listener synchronously on the caller's thread with the value stored under
         // "advertisingIdentifier"; the context argument is not used.
         listener.onTaskComplete(SessionStorage.INSTANCE.get("advertisingIdentifier"));
    }

    /**
     * Retrieves the Android device id for the current device the application is running on
     *
     * @param context Application context
     * @return The Android device id
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidMarketLink() {
        // Builds the app's store listing address from the package name.
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    public static int getAnimResourceIdentifier(String anim_name) {
        // Performs the same "anim" lookup as getAnimationResourceId.
        return getResourceIdentifier(anim_name, "anim");
    }

    public static int getAnimationResourceId(String animName) {
        return getResourceIdentifier(animName, "anim");
    }

    /**
     * Retrieve the name of the current App version
     *
     * @param context Application context
     * @return The name of the current App version
     */
    public static String getAppVersion(Context context) {
        // Falls back to an empty string when the package lookup throws. A null versionName is
        // passed through as it is.
        String result = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo
                    = packageManager.getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Retrieve the code of the current App version
     *
     * @param context Application context
     * @return The code of the current App version
     */
    public static int getAppVersionCode(Context context) {
        // Falls back to 0 when the package lookup throws.
        int result = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo
                    = packageManager.getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Retrieve the Application name
     *
     * @return The Application name
     */
    public static String getApplicationName() {

        // If "app_name" is not defined, the identifier is 0 and getString throws
        // Resources.NotFoundException.
        int app_name = OSUtil.getStringResourceIdentifier("app_name");
        return AppContext.get().getString(app_name);
    }

    public static int getAttributeResourceIdentifier(String styleable) {
        return getResourceIdentifier(styleable, "attr");
    }

    public static int getBooleanResourceIdentifier(String name) {
        return getResourceIdentifier(name, "bool");
    }

    public static String getBundleId() {
        String alternativeBundleId = AppData.getProperty("alternativeBundleId");
        // A non-empty "alternativeBundleId" property overrides the real package name.
        if (StringUtil.isEmpty(alternativeBundleId)) {
            alternativeBundleId = OSUtil.getPackageName();
        }
        return alternativeBundleId;
    }

    public static int getColorResourceIdentifier(String color) {
        return getResourceIdentifier(color, "color");
    }

    public static String getDeviceData(Context context) {
        // Builds a text report with one "Label: value" line per field, each ending in a newline.
        StringBuffer deviceData = new StringBuffer();
        // The UDID line is included only when the "dont_use_udid" extension does not switch it
        // off.
        if (OSUtil.shouldUseUdid()) {
            deviceData.append("UDID: ");
            deviceData.append(getDeviceIdentifier(context));
            deviceData.append("\n");
        }
        deviceData.append("UUID: ");
        deviceData.append(UUIDUtil.getUUID(context));
        deviceData.append("\n");

        deviceData.append("Package: ");
        deviceData.append(OSUtil.getPackageName());
        deviceData.append("\n");

        deviceData.append("Version name: ");
        deviceData.append(OSUtil.getAppVersion(context));
        deviceData.append("\n");

        deviceData.append("Version code: ");
        deviceData.append(OSUtil.getAppVersionCode(context));
        deviceData.append("\n");

        deviceData.append("Device model: ");
        deviceData.append(OSUtil.getDeviceModel());
        deviceData.append("\n");

        deviceData.append("OS API Version: ");
        deviceData.append(OSUtil.getAPIVersion());
        deviceData.append("\n");

        deviceData.append("Screen size: ");
        // Width and height are the default display's pixel size, written as WIDTHxHEIGHT.
        deviceData.append(OSUtil.getScreenWidth(context));
        deviceData.append("x");
        deviceData.append(OSUtil.getScreenHeight(context));
        deviceData.append("\n");

        deviceData.append("Screen density: ");
        deviceData.append(OSUtil.getScreenDensity(context));
        deviceData.append("\n");
        return deviceData.toString();
    }

    /**
     * Retrieves the device Android ID if not valid retrieve the UDID (Telephony manager)
     *
     * @param context App context, Read phone state permission is required
     * @return The android id if valid, otherwise the TM device id, otherwise the SIM serial number
     */
    public static String getDeviceIdentifier(Context context) {
        // Tries three sources in order: the Android ID, then the telephony device id, then the SIM
        // serial number.
        String udid = getAndroidId(context);
        if (!isAndroidIdValid(udid)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Telephony identifiers are read only when the Android ID is empty or is the one
            // rejected value.
            udid = telephony.getDeviceId();

            if (StringUtil.isEmpty(udid)) {
                udid = telephony.getSimSerialNumber();
            }
        }
        // An empty result from every source is turned into null, so callers see either a usable
        // string or null.
        if (StringUtil.isEmpty(udid)) {
            udid = null;
        }
        return udid;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns human-readable device name
     *
     * @return Returns Bluetooth name of the device.
     * If it's unavailable, returns the device name setting, and otherwise the concatenation of manufacturer and the model.
     */
    public static String getDeviceName(Context context) {
        String deviceName = null;
        try {
            // Any exception while reading settings is ignored and the code falls through to the
            // build fields.
            deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            if (deviceName != null) {
                return deviceName;
            }
            // The global device name setting exists only from API 25 (N_MR1).
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
                if (deviceName != null) {
                    return deviceName;
                }
            }
        } catch (Exception e) {
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker's name. With manufacturer "Maker", model "Maker X1" gives
        // "Maker X1" and model "X1" gives "Maker X1".
        if (!model.startsWith(manufacturer)) {
            deviceName = manufacturer + " " + model;
        } else {
            deviceName = model;
        }
        return deviceName;
    }

    public static int getDimenResourceIdentifier(String dimen) {
        return getResourceIdentifier(dimen, "dimen");
    }

    public static float getDimension(String dimName) {
        // Returns the dimension in pixels. An unknown name resolves to identifier 0, and
        // getDimension then throws Resources.NotFoundException.
        return AppContext.get().getResources().getDimension(getDimenResourceIdentifier(dimName));
    }

    public static DisplayMetrics getDisplayMetrics() {
        // Reads metrics from the default display through WindowManager, not from the Resources
        // metrics used by convertDPToPixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager m = (WindowManager) AppContext.get().getSystemService(
                Context.WINDOW_SERVICE);
        m.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getDrawableResourceIdentifier(String strDrawableName) {
        return getResourceIdentifier(strDrawableName, "drawable");
    }

    public static int getIntegerResourceIdentifier(String name) {
        return getResourceIdentifier(name, "integer");
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        // Returns the inflater bound to the given context, so inflated views use that context's
        // theme.
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Retrieve the identifier of an layout i.e. R.layout.xyz
     *
     * @param strLayoutName Layout name
     * @return The layout identifier
     */
    public static int getLayoutResourceIdentifier(String strLayoutName) {
        return getResourceIdentifier(strLayoutName, "layout");
    }

    public static int getMipmapResourceIdentifier(String strMipmapName) {
        return getResourceIdentifier(strMipmapName, "mipmap");
    }

    public static String getPackageName() {
        return AppContext.get().getPackageName();
    }

    public static int getRawResourceIdentifier(String name) {
        return getResourceIdentifier(name, "raw");
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // The query asks only for the DATA column, which holds a file path for media-store
            // URIs.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // Reads the DATA column of the first row only, or gives null when there is no row. The
            // cursor is closed in every case.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(idx);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int getResourceId(String _idName) {
        return getResourceIdentifier(_idName, "id");
    }

    /**
     * Retrieve the identifier of an element i.e. R.identifier.xyz
     *
     * @param strResourceName Resource name
     * @param strType         Resource Type
     * @return Resource identifier
     */
    @SuppressWarnings("serial")
    public static int getResourceIdentifier(final String strResourceName, String strType) {
        // Resources.getIdentifier returns 0 for no match. That 0 is cached like any other value,
        // so callers must treat 0 as not found.
        ConcurrentHashMap<String, Integer> resourceIdentifiers = mResourceIdentifiers.get(strType);

        if (resourceIdentifiers == null) {
            int resourceIdentifier = AppContext.get().getResources().getIdentifier(strResourceName, strType, getPackageName());
            // The first lookup of a type creates its inner map already holding this single entry.
            // The double-brace anonymous subclass is why the serial warning is suppressed.
            mResourceIdentifiers.put(strType, new ConcurrentHashMap<String, Integer>() {{
                put(strResourceName, resourceIdentifier);
            }});
            return resourceIdentifier;
        } else {
            // Cache hit path. A name seen for the first time under a known type is looked up and
            // added to the existing inner map.
            Integer i = resourceIdentifiers.get(strResourceName);
            if (i == null) {
                i = AppContext.get().getResources().getIdentifier(strResourceName, strType, getPackageName());
                resourceIdentifiers.put(strResourceName, i);
            }
            return i;
        }
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager m = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        return m.getDefaultDisplay().getHeight();
    }

    public static int getScreenHeightDp(Context context) {
        float screenHeigth = getScreenHeight(context);
        float pixelDensity = getScreenDensity(context);
        // Converts pixels to dp with truncation. For example, 1920 px at density 3 gives 640 dp.
        return (int) (screenHeigth / pixelDensity);
    }

    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static ScreenSizes getScreenSize(Context context) {
        // Tests the configuration's screen layout size bits. LARGE maps to HIGH, and any size not
        // matched here, such as undefined, also stays HIGH.
        ScreenSizes result = ScreenSizes.HIGH;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            result = ScreenSizes.HIGH;
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            result = ScreenSizes.NORMAL;
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            result = ScreenSizes.SMALL;
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            result = ScreenSizes.XLARGE;
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager m = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        return m.getDefaultDisplay().getWidth();
    }

    public static int getScreenWidthDp(Context context) {
        float screenWidth = getScreenWidth(context);
        float pixelDensity = getScreenDensity(context);
        return (int) (screenWidth / pixelDensity);
    }

    public static int getStringResourceIdentifier(String name) {
        return getResourceIdentifier(name, "string");
    }

    public static int getStylableResourceIdentifier(String attrib) {
        return getResourceIdentifier(attrib, "styleable");
    }

    public static int[] getStylableResourceIdentifierArray(String styleable) {
        return AppContext.get().getResources().getIntArray(getResourceIdentifier(styleable, "stylable"));
    }

    public static int getStyleResourceIdentifier(String styleName) {
        return getResourceIdentifier(styleName, "style");
    }

    public static int[] getStyleableResourceIdentifierArray(String identifier) {
        int[] result = null;
        try {
            // Reflects over the app's generated R$styleable class because styleable arrays have no
            // identifier that getIdentifier can return.
            Class<?> c = Class.forName(AppContext.get().getPackageName() + ".R$styleable");

            for (Field f : c.getFields()) {

                // Takes the first public field whose name matches exactly. A missing class or
                // field, or any Throwable, leaves the result null.
                if (f.getName().equals(identifier)) {
                    result = (int[]) f.get(null);
                    break;
                }
            }

        } catch (Throwable e) {
            // Skip
        }
        return result;
    }

    public static float getUnscaledDimension(String dimName) {
        Context context = AppContext.get();
        // Turns the pixel dimension back into dp. For example, 48 px at density 3 gives 16.
        return context.getResources().getDimension(OSUtil.getDimenResourceIdentifier(dimName)) / getScreenDensity(context);
    }

    /**
     * Get android OS version.
     *
     * @return The android OS version
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getZappAppVersion() {
        String result = null;
        // When the "zapp_app_version" key is present it wins even if its value is empty; otherwise
        // the package versionName is used.
        if (AppData.getProperties().containsKey("zapp_app_version")) {
            result = AppData.getProperty("zapp_app_version");
        } else {
            result = getAppVersion(AppContext.get());
        }
        return result;
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network in the CONNECTED state; a null
        // ConnectivityManager or no active network gives false.
        NetworkInfo netInfo = conMgr == null ? null : conMgr.getActiveNetworkInfo();
        return netInfo != null && NetworkInfo.State.CONNECTED.equals(netInfo.getState());
    }

    public static boolean isAndroidIdValid(String udid) {
        // Rejects an empty ID and one fixed value; anything else is treated as valid.
        return !StringUtil.isEmpty(udid) && !"9774d56d682e549c".equals(udid);
    }

    public static boolean isApplicationInstalled(String applicationPackage) {
        try {
            // getApplicationInfo throws NameNotFoundException for packages that are not installed,
            // and that exception is the "false" signal.
            AppContext.get().getPackageManager().getApplicationInfo(applicationPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        boolean result = false;
        // Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        }
        return result;

    }

    public static boolean isFireTv(Context context) {
        // Checks for a fixed system-feature name declared by that device family.
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static boolean isHighDensity() {
        float density = getDisplayMetrics().density;

        // Exact comparison. Densities between the tested buckets, such as 1.33 or 1.75, match none
        // of the low, medium or high checks.
        return density == 1.5;
    }

    public static boolean isHighResolution() {

        // Either an xlarge layout or a density of at least 2 counts as high resolution.
        return isXLargeScreen(AppContext.get()) || isXHighDensity();
    }

    public static boolean isLargeScreen(Context context) {
        // HIGH is the enum value that getScreenSize assigns to the LARGE layout.
        return ScreenSizes.HIGH.equals(getScreenSize(context));
    }

    public static boolean isLowDensity() {
        float density = getDisplayMetrics().density;

        // Strictly below 1, so density 1 is medium rather than low.
        return density < 1;
    }

    public static boolean isMediumDensity() {
        float density = getDisplayMetrics().density;

        return density == 1;
    }

    public static boolean isNormalScreen(Context context) {
        // Requires the NORMAL layout and a density under 1.5, so a normal-size screen at density 2
        // returns false.
        return ScreenSizes.NORMAL.equals(getScreenSize(context)) && getScreenDensity(context) < 1.5;
    }

    public static boolean isOrientationPortrait(Activity activity) {
        return Configuration.ORIENTATION_PORTRAIT == getActivityOrientation(activity);
    }

    public static boolean isSmallScreen(Context context) {
        // Same density limit as isNormalScreen, applied to the SMALL layout.
        return ScreenSizes.SMALL.equals(getScreenSize(context)) && getScreenDensity(context) < 1.5;
    }

    public static boolean isTablet(Context context) {
        // A large layout counts as a tablet on any device; an xlarge layout counts only when the
        // UI mode is not television.
        return (!isTv() && isXLargeScreen(context)) || isLargeScreen(context);
    }

    public static boolean isTv() {
        // Reads the current UI mode type from UiModeManager using the application context.
        return ((UiModeManager) AppContext.get().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

    }

    public static boolean isXHighDensity() {
        float density = getDisplayMetrics().density;

        // Density 3 satisfies both this check and isXXHighDensity, because both use
        // greater-or-equal.
        return density >= 2;
    }

    public static boolean isXLargeScreen(Context context) {
        return ScreenSizes.XLARGE.equals(getScreenSize(context));
    }

    public static boolean isXXHighDensity() {
        float density = getDisplayMetrics().density;

        return density >= 3;
    }

    public static void launchMail(Context context, String emailSubject, String bodyText, boolean html) {
        // Passes null recipients, so the mail app opens with the To field empty.
        launchMail(context, null, emailSubject, bodyText, html);
    }

    public static void launchPhoneDialer(Context context, String phoneNumber) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        // The string is parsed as given, so a tel: prefix must already be present for the dialer
        // to receive a number.
        dialIntent.setData(Uri.parse(phoneNumber));
        context.startActivity(dialIntent);
    }

    public static void launchSupportMail(Context context, String addressTo, String emailSubject, String bodyText) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Unlike launchMail, which uses "text/html", this sets the type to "plain/text" as
        // written.
        emailIntent.setType("plain/text");

        if (!StringUtil.isEmpty(addressTo)) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{addressTo});
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // Puts four newlines between the user's text and the device report; when the text is
        // empty, only the report is sent.
        emailIntent.putExtra(Intent.EXTRA_TEXT, (StringUtil.isEmpty(bodyText) ? "" : bodyText + "\n\n\n\n") + getDeviceData(context));
        startEmailActivity(context, emailIntent);
    }

    public static void launchTextMail(Context context, String titleText, String bodyText) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // Subject and body are URI-encoded into a mailto link with no recipient and opened with
        // ACTION_VIEW.
        emailIntent.setData(Uri.parse("mailto:?subject=" + Uri.encode(titleText) + "&body=" + Uri.encode(bodyText)));
        startEmailActivity(context, emailIntent);
    }

    public static String normalizeLanguageCode(String code) {
        String result;
        // Maps legacy Java language codes to their current forms; any other code, including null,
        // is returned unchanged.
        if ("iw".equals(code)) {
            result = "he";
        } else if ("in".equals(code)) {
            result = "id";
        } else if ("ji".equals(code)) {
            result = "yi";
        } else {
            result = code;
        }
        return result;
    }

    public static String readRawTextFile(Context context, int resId) {
        String result = null;
        // Reads the whole raw resource as one string with the IOUtils default charset; any failure
        // yields null, and try-with-resources closes the stream.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            result = IOUtils.toString(in);
        } catch (Exception e) {
        }

        return result;
    }

    public static String reverseJavaLocale() {
        String language = normalizeLanguageCode(AppData.getLocale().getLanguage());
        String separator = null;
        // Only the first separator found decides the split; hyphen is checked before underscore.
        if (language.contains("-")) {
            separator = "-";
        } else if (language.contains("_")) {
            separator = "_";
        }

        if (separator != null) {
            // Uppercases everything from the separator to the end. For example, "pt-br" becomes
            // "pt-BR" and "en_us" becomes "en_US". A bare code such as "en" is returned as it is.
            String uppercase = language.substring(language.indexOf(separator));
            String newPart = uppercase.toUpperCase();
            language = language.replace(uppercase, newPart);
        }
        return language;
    }

    public static void setActivityOrientation(Activity activity, boolean isLandscape) {
        if (isLandscape) {
            // Landscape follows the sensor between the two landscape orientations; portrait is
            // locked to the fixed orientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void setThumb(ImageView v, String mCurrentPhotoPath) {

        // Get the dimensions of the View
        int targetW = v.getWidth();
        int targetH = v.getHeight();

        // Get the dimensions of the bitmap
        Options bmOptions = new Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = (targetW > 0 && targetH > 0) ? Math.min(photoW / targetW, photoH / targetH) : 1;

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        v.setImageBitmap(bitmap);
    }

    public static boolean shouldUseUdid() {
        Object property = AppData.getAPExtension("dont_use_udid");
        boolean result = true;
        // Only the string "1" disables the UDID. A missing extension, any other string, or a
        // non-string value such as Integer 1 keeps it enabled.
        if ("1".equals(property)) {
            result = false;
        }
        return result;
    }

    private static void startEmailActivity(Context context, Intent emailIntent) {
        try {
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(emailIntent);
        } catch (Exception e) {
            // A failure such as no app handling the intent is passed to GeneralExceptionHandler
            // and is not rethrown.
            GeneralExceptionHandler.handleException(context, e);
        }
    }


    /**
     * Context-free overloads from here on read the application context through AppContext.get().
     */
    public static float getScreenDensity() {
        return AppContext.get().getResources().getDisplayMetrics().density;
    }

    public static boolean isLargeScreen() {
        return ScreenSizes.HIGH.equals(getScreenSize(AppContext.get()));
    }

    public static boolean isTablet() {
        // Same tablet rule as isTablet(Context), applied to the application context.
        return (!isTv() && isXLargeScreen())
                || isLargeScreen();
    }

    public static boolean isXLargeScreen() {
        return ScreenSizes.XLARGE.equals(getScreenSize(AppContext.get()));
    }

    public static void launchMail(Context context, String[] addressTo, String emailSubject,
                                  String bodyText, boolean bodyIsHTML) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Html.fromHtml turns an HTML body into styled text, while a plain body is sent as the raw
        // string; a null recipient array leaves recipients unset.
        emailIntent.setType("text/html");

        if (addressTo != null) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, addressTo);
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        if (bodyIsHTML) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyText));
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        }
        startEmailActivity(context, emailIntent);
    }

    public static String readRawTextFile(ClassLoader loader, String fileName) {
        // Resolves the name through the class loader and opens the URL's path as a plain file.
        // Only exceptions thrown while opening or reading are swallowed, giving null.
        URL url = loader.getResource(fileName);
        File file = new File(url.getFile());
        String result = null;
        try (FileInputStream in = new FileInputStream(file)) {
            result = IOUtils.toString(in);
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isNormalScreen() {
        // Unlike isNormalScreen(Context), this version has no density limit.
        return ScreenSizes.NORMAL.equals(getScreenSize(AppContext.get()));
    }

    public static int convertDPToPixels(int pixels) {
        // The int argument is treated as dp and forwarded to the float overload.
        return convertDPToPixels((float) pixels);
    }

    public static String getPlatform() {
        return "android";
    }


    /**
     * The four values mirror the configuration layout sizes; HIGH stands for the LARGE layout.
     */
    public static enum ScreenSizes {

        SMALL,
        NORMAL,
        HIGH,
        XLARGE
    }
}
