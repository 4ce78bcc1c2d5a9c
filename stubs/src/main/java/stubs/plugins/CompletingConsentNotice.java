package stubs.plugins;

import android.app.Activity;

import com.calletro.plugin_manager.cmp.IUserConsent;

/**
 * Stands in for the outside consent notice plug-in (a GENERAL plugin the plug-in manager creates by
 * class name): the notice completes at once, as if the user had accepted.
 */
public class CompletingConsentNotice implements IUserConsent {
    @Override
    public void presentStartupNotice(Activity activity, IListener listener) {
        listener.onComplete();
    }
}
