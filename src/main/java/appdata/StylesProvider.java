package appdata;

import android.content.Context;

import com.calletro.reactnative.utils.InitialProperties;
import com.calletro.util.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a key of the app's styles.json asset; null when the asset or the key is missing.
 */
public class StylesProvider {

    public static String get(Context context, String key) {
        String styles = InitialProperties.readAssetFile(context != null ? context : AppContext.get(), "styles.json");
        try {
            // A non-string value, such as a number or object, comes back as its JSON text.
            return styles == null ? null : new JSONObject(styles).optString(key, null);
        } catch (JSONException e) {
            // Malformed JSON gives null too, the same as a missing asset.
            return null;
        }
    }
}
