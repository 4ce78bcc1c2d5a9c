/*
 * Turns AppData properties into orientation choices and bundle checks for the UI. Tablets default
 * to landscape unless isTabletPortrait is set, and phones default to portrait unless
 * isPhoneLandscape is set. setOrientation passes the resulting landscape flag to OSUtil.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class APUIUtils {

	private static final String TAG = "APUIUtils";

	public static int getActivityOrientation(Activity activity) {
		int activityOrientation;

		// This decides on OSUtil.isTablet() alone, so the shouldOverrideTabletBehavior flag does
		// not change the result here.
		if (OSUtil.isTablet()) {
			activityOrientation = (isTabletPortrait()) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		} else {
			activityOrientation = (isPhoneLandscape()) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		}

		return activityOrientation;
	}

	public static String getSingleBundleVersion() {
		return AppData.getProperty("single_bundle_version");
	}

	public static boolean isPhoneLandscape() {
		return AppData.getBooleanProperty("isPhoneLandscape");
	}

	public static boolean isSingleBundleReactNative() {
		// Any non-empty single_bundle_version value counts as a single bundle.
		return StringUtil.isNotEmpty(getSingleBundleVersion());
	}

	public static boolean isTabletPortrait() {
		return AppData.getBooleanProperty("isTabletPortrait");
	}

	public static void setOrientation(Activity activity) {
		if (shouldUseTabletBehavior()) {
			// The flag passed is whether to use landscape, so the portrait setting is negated
			// here.
			OSUtil.setActivityOrientation(activity, !isTabletPortrait());
		} else {
			OSUtil.setActivityOrientation(activity, isPhoneLandscape());
		}

	}

	public static boolean shouldUseTabletBehavior() {
		// The override property sends a tablet down the phone branch of setOrientation.
		return OSUtil.isTablet() && !AppData.getBooleanProperty("shouldOverrideTabletBehavior");
	}
}
