package com.calletro.util.applink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * App Links data an intent carries: the "al_applink_data" extras bundle and its "target_url".
 */
public class APPLink {
    private final Uri urlScheme;

    public APPLink(Intent intent) {
        // A missing intent, bundle or target_url leaves urlScheme null, and getUrlScheme then
        // returns null.
        Bundle data = intent == null ? null : intent.getBundleExtra("al_applink_data");
        String target = data == null ? null : data.getString("target_url");
        urlScheme = target == null ? null : Uri.parse(target);
    }

    public Uri getUrlScheme() {
        return urlScheme;
    }
}
