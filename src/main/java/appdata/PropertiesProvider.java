package appdata;

import android.content.Context;

import com.calletro.util.AppData;

/**
 * Resolves a key of the app's properties (calletro.properties and the remote configuration).
 */
public class PropertiesProvider {

    /**
     * context is ignored; the key alone decides the result.
     */
    public static String get(Context context, String key) {
        return AppData.getProperty(key);
    }
}
