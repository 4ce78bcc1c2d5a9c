/*
 * A plain holder of logging options. Boxed Booleans let an option that was never set be told apart
 * from one set to false.
 */
package model;

/**
 * The X-Ray plug-in's settings as saved; a field never set reads as null.
 */
public class LoggingSettings {
    /**
     * Callers must null-check these Booleans before unboxing, because unboxing a null throws
     * NullPointerException.
     */
    private Boolean showNotification;
    private Boolean crashReporting;
    private Boolean shortcutEnabled;
    private Boolean reactNativeDebugLogging;
    private Boolean timingLoggingEnabled;
    /**
     * Separate levels are kept for file logging and for React logging.
     */
    private LogLevelOption fileLogLevel;
    private LogLevelOption reactLogLevel;
    private String remoteLogging;
    private String ipLogUrl;

    public Boolean getShowNotification() { return showNotification; }

    public void setShowNotification(Boolean value) { showNotification = value; }

    public Boolean getCrashReporting() { return crashReporting; }

    public void setCrashReporting(Boolean value) { crashReporting = value; }

    public Boolean getShortcutEnabled() { return shortcutEnabled; }

    public void setShortcutEnabled(Boolean value) { shortcutEnabled = value; }

    public Boolean getReactNativeDebugLogging() { return reactNativeDebugLogging; }

    public void setReactNativeDebugLogging(Boolean value) { reactNativeDebugLogging = value; }

    /**
     * Unlike the others, this getter is named isTimingLoggingEnabled, yet it still returns a
     * Boolean that may be null.
     */
    public Boolean isTimingLoggingEnabled() { return timingLoggingEnabled; }

    public void setTimingLoggingEnabled(Boolean value) { timingLoggingEnabled = value; }

    public LogLevelOption getFileLogLevel() { return fileLogLevel; }

    public void setFileLogLevel(LogLevelOption value) { fileLogLevel = value; }

    public LogLevelOption getReactLogLevel() { return reactLogLevel; }

    public void setReactLogLevel(LogLevelOption value) { reactLogLevel = value; }

    public String getRemoteLogging() { return remoteLogging; }

    public void setRemoteLogging(String value) { remoteLogging = value; }

    public String getIpLogUrl() { return ipLogUrl; }

    public void setIpLogUrl(String value) { ipLogUrl = value; }
}
