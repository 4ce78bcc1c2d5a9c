// Stands in for the video ad SDK (not served) that wraps the player's content in its ads: no ads, the
// content plays as is.
package ads;

import android.view.ViewGroup;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import java.util.Map;

public final class AdsMediaSourceWrapper {
    public static MediaSource wrap(MediaSource content, Map<String, ?> entry, Player player, ViewGroup adsContainer,
                                   AdsEventListener listener) {
        return content;
    }
}
