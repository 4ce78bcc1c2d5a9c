/*
 * Halves the reported screen density before the application context is attached. As a result,
 * every dp-based size renders at half its usual pixel size.
 */
package com.calletro.ui.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class TvApplication extends BaseApplication {
    private int calculateTvDensity(Configuration currentConfig) {
    // Integer division, for example 320 gives 160 and 213 gives 106. At 160, 100dp draws as 100px
    // instead of 200px.
    return currentConfig.densityDpi/2;
}
@Override
public void attachBaseContext(Context base) {
    final Resources currentResources = base.getResources();
    // Works on a copy, so the base context's own configuration stays unchanged.
    Configuration currentConfig = new Configuration(currentResources.getConfiguration());
    currentConfig.densityDpi = calculateTvDensity(currentConfig);
    Context tvScaledContext = base.createConfigurationContext(currentConfig);
    super.attachBaseContext(tvScaledContext);
}
}
