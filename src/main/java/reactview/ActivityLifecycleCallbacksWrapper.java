/*
 * Narrows the application-wide lifecycle stream down to one activity: each callback compares the
 * reported activity with the weakly held one and forwards only on a match. The caller registers
 * the wrapper; the wrapper removes itself in onActivityDestroyed, after the wrapped callback has
 * seen the destroy event.
 */
package reactview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Passes on to the wrapped callback only the events of one activity, and unregisters itself once that
 * activity is destroyed.
 */
public class ActivityLifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so that the registration with the application does not keep the activity alive.
     * Once the activity is collected, get() returns null and no reported activity matches any
     * more.
     */
    private final WeakReference<Activity> activityRef;
    private final Application.ActivityLifecycleCallbacks callback;

    public ActivityLifecycleCallbacksWrapper(Activity activity, Application.ActivityLifecycleCallbacks callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    private boolean isWrapped(Activity activity) {
        // This is an identity comparison, not equals, so a new instance of the same activity
        // class, for example one recreated after a configuration change, is not forwarded.
        return activityRef.get() == activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isWrapped(activity)) callback.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isWrapped(activity)) callback.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isWrapped(activity)) callback.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isWrapped(activity)) callback.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isWrapped(activity)) callback.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isWrapped(activity)) callback.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isWrapped(activity)) {
            callback.onActivityDestroyed(activity);
            // The wrapped callback receives the destroy event before the wrapper unregisters.
            // Destroys of other activities leave the wrapper registered.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
