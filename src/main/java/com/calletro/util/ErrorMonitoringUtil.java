/*
 * Initializes and activates each error-monitoring plugin the plugin manager reports as initiated,
 * passing it its configuration and then the application.
 */
package com.calletro.util;

import android.app.Application;
import android.util.Log;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.crashlog.CrashlogPlugin;

import java.util.List;

public class ErrorMonitoringUtil {

    public static void initPlugins(Application application){
        List<PluginManager.InitiatedPlugin> errormonitoringPlugins = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ERROR_MONITORING);
        for(PluginManager.InitiatedPlugin errormonitoringPlugin : errormonitoringPlugins){
            // Each plugin runs in its own try, so a failing or non-CrashlogPlugin instance is
            // logged by identifier and the rest still start.
            try{
                CrashlogPlugin p = (CrashlogPlugin)errormonitoringPlugin.instance;
                p.init(errormonitoringPlugin.plugin.configuration);
                p.activate(application);
            }catch(Exception e){
                Log.e(ErrorMonitoringUtil.class.getSimpleName(), "Failed to initialize the Error Monitoring plugin: " + errormonitoringPlugin.plugin.identifier);
            }
        }
    }
}
