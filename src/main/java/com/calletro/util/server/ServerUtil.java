/*
 * Chooses the backend from the numeric server_type app property and lets a stored
 * custom_calletro_server preference override the resulting base URL. getServerName and
 * getHostBaseUrl both read the type through getServerTypeConfiguration. A missing property counts
 * as production.
 */
package com.calletro.util.server;

import com.calletro.util.AppData;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

public class ServerUtil {
    public static final int PRODUCTION_SERVER = 1;
    public static final int DEMO_SERVER = 2;
    public static final int QA_SERVER = 3;
    public static final int DEV_SERVER = 4;

    public static final String PRODUCTION_KEY = "Production";
    public static final String DEMO_KEY = "Demo";
    public static final String QA_KEY = "QA";
    public static final String DEV_KEY = "Development";
    public static final String DEV_UNKNOWN = "UNKNOWN";

    public enum EncodingFormat {Default, UTF8, ISO88591}


    public static String getHostBaseUrl() {
        return getHostBaseUrl(false);
    }

    /**
     * A non-numeric value throws NumberFormatException here. getServerName catches it, but
     * getHostBaseUrl does not.
     */
    public static int getServerTypeConfiguration() {
        String serverTypeString = AppData.getProperty("server_type");
        if (serverTypeString == null)
            return PRODUCTION_SERVER;
        return Integer.parseInt(serverTypeString);
    }

    public static String getServerName() {
        try {
            int serverType = ServerUtil.getServerTypeConfiguration();

            if (serverType == ServerUtil.PRODUCTION_SERVER) {
                return ServerUtil.PRODUCTION_KEY;
            } else if (serverType == ServerUtil.DEMO_SERVER) {
                return ServerUtil.DEMO_KEY;
            } else if (serverType == ServerUtil.QA_SERVER) {
                return ServerUtil.QA_KEY;
            } else if (serverType == ServerUtil.DEV_SERVER) {
                return ServerUtil.DEV_KEY;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Reached for a number other than 1 to 4, or for a non-numeric setting.
        return ServerUtil.DEV_UNKNOWN;
    }


    public static String getHostBaseUrl(boolean useShortHost) {
        // A non-empty custom server preference wins over the configured type and is returned
        // unchanged.
        String customServer = PreferenceUtil.getInstance().getStringPref("custom_calletro_server", null);
        String hostBaseUrl = customServer;
        if (StringUtil.isEmpty(customServer)) {
            // Only production has a short-host variant; useShortHost has no effect for the other
            // types. For an unknown type, the empty or null preference value is returned.
            switch (getServerTypeConfiguration()) {
                case PRODUCTION_SERVER:
                    hostBaseUrl = useShortHost ? "http://short-host.example/" : "https://admin.platform.example/";
                    break;
                case DEMO_SERVER:
                    hostBaseUrl = "https://admin.demo.platform.example/";
                    break;
                case QA_SERVER:
                    hostBaseUrl = "https://admin.qa.platform.example/";
                    break;
                case DEV_SERVER:
                    hostBaseUrl = "https://admin.dev.platform.example/";
                    break;
            }
        }
        return hostBaseUrl;
    }
}
