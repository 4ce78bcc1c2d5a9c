/*
 * Holds app metadata in a string map and builds HTTPS asset URLs under one mutable static host.
 * build reads the bundle id, store, version and language from the app utility classes. The
 * buildUrl overloads call build on every use and put the bundle id, store and version into the
 * path. The cell-style and pipes URLs skip those segments and use the account id and the
 * appFamilyId property instead. setHost changes the host for all later URLs.
 */
package com.calletro.zapp.model;

import android.net.Uri;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.util.HashMap;

public class APAppMetaData {
    private static final String ACCOUNTS_PATH = "accounts";
    private static final String APPS_PATH = "apps";
    private static final String APP_FAMILIES_PATH = "app_families";
    private static final String DSP_PATH = "data_source_providers";
    private static final String LAYOUTS_PATH = "layouts";
    private static final String SCHEME = "https";
    private static final String ZAPP_PATH = "zapp";
    private static String baseHost = "assets.cdn.example";
    /**
     * The keys are bundle_identifier, store, version and language; a getter returns null for a key
     * that was never set.
     */
    private final HashMap<String, String> metaData = new HashMap<>();

    public static APAppMetaData build() {
        String version = OSUtil.getZappAppVersion();
        APAppMetaData apAppMetaData = new APAppMetaData();
        apAppMetaData.setBundle_identifier(OSUtil.getBundleId());
        apAppMetaData.setStore(AppData.getApplicationStore().getZappStore());
        apAppMetaData.setVersion(version);
        // Falls back to "en" when no locale is set.
        apAppMetaData.setLanguage(AppData.getLocale() != null ? OSUtil.reverseJavaLocale() : "en");
        return apAppMetaData;
    }

    public static String buildCellStylesUrl(String cell, String fileName) {
        // Uri.Builder.appendPath encodes each segment, so a value containing '/' stays one segment
        // and adds no path levels.
        Uri.Builder path = new Uri.Builder().scheme(SCHEME).authority(getBaseHost()).appendPath(ZAPP_PATH).appendPath(ACCOUNTS_PATH).appendPath(AppData.getCrossDomainAccountId()).appendPath(APP_FAMILIES_PATH).appendPath(AppData.getProperty("appFamilyId")).appendPath(LAYOUTS_PATH).appendPath(cell).appendPath(fileName);
        return path.build().toString();
    }

    public static String buildPipesEndpointUrl(String endpoint) {
        Uri.Builder path = new Uri.Builder().scheme(SCHEME).authority(getBaseHost()).appendPath(ZAPP_PATH).appendPath(ACCOUNTS_PATH).appendPath(AppData.getCrossDomainAccountId()).appendPath(APP_FAMILIES_PATH).appendPath(AppData.getProperty("appFamilyId")).appendPath(DSP_PATH).appendPath(endpoint);
        return path.build().toString();
    }

    public static String buildUrl(String pathAfterApp, String fileName, String extraPath) {
        APAppMetaData app = build();
        // The resulting path is
        // zapp/accounts/<account>/apps/<bundle>/<store>/<version>/<pathAfterApp>/<fileName>/<extraPath>.
        Uri.Builder path = new Uri.Builder().scheme(SCHEME).authority(getBaseHost()).appendPath(ZAPP_PATH).appendPath(ACCOUNTS_PATH).appendPath(AppData.getCrossDomainAccountId()).appendPath(APPS_PATH).appendPath(app.getBundle_identifier()).appendPath(app.getStore().toString()).appendPath(app.getVersion()).appendPath(pathAfterApp).appendPath(fileName).appendPath(extraPath);
        return path.build().toString();
    }

    public String getBundle_identifier() {
        return this.metaData.get("bundle_identifier");
    }

    public String getLanguage() {
        return this.metaData.get("language");
    }

    /**
     * Returns the live map, so changes made through it are seen by the getters.
     */
    public HashMap<String, String> getMetaData() {
        return this.metaData;
    }

    public AppData.ZappStore getStore() {
        // valueOf needs the stored string to match a ZappStore constant name exactly.
        return AppData.ZappStore.valueOf(this.metaData.get("store"));
    }

    public String getVersion() {
        return this.metaData.get("version");
    }

    public void setBundle_identifier(String bundle_identifier) {
        this.metaData.put("bundle_identifier", bundle_identifier);
    }

    public void setLanguage(String language) {
        this.metaData.put("language", language);
    }

    public void setStore(AppData.ZappStore store) {
        this.metaData.put("store", store.toString());
    }

    public void setVersion(String version) {
        this.metaData.put("version", version);
    }

    public static String buildUrl(String pathAfterApp, String fileName) {
        APAppMetaData app = build();
        // Same as the three-argument buildUrl, but without the trailing extra segment.
        Uri.Builder path = new Uri.Builder().scheme(SCHEME).authority(getBaseHost()).appendPath(ZAPP_PATH).appendPath(ACCOUNTS_PATH).appendPath(AppData.getCrossDomainAccountId()).appendPath(APPS_PATH).appendPath(app.getBundle_identifier()).appendPath(app.getStore().toString()).appendPath(app.getVersion()).appendPath(pathAfterApp).appendPath(fileName);
        return path.build().toString();
    }

    public static String getBaseHost() {
        return baseHost;
    }

    public static String getBaseHostUrl() {
        // Uses the same https scheme as the URL builders, with no path and no trailing slash.
        return "https://" + getBaseHost();
    }

    public static void setHost(String host) {
        baseHost = host;
    }
}
