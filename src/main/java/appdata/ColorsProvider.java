package appdata;

import android.content.Context;

import com.calletro.util.AppContext;
import com.calletro.util.OSUtil;

/**
 * Resolves a color resource by name to its #AARRGGBB text; null when the app has no such color.
 */
public class ColorsProvider {

    public static String get(Context context, String key) {
        int id = OSUtil.getColorResourceIdentifier(key);
        if (id == 0) {
            return null;
        }
        Context resolved = context != null ? context : AppContext.get();
        // %08X keeps all eight hex digits, so the color 0xFF00FF00 prints as #FF00FF00.
        return String.format("#%08X", resolved.getColor(id));
    }
}
