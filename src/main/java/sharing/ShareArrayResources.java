package sharing;

import com.lanrelix.R;

/**
 * The share dialog's choice list, by the id aapt gives it.
 */
public final class ShareArrayResources {
  /**
   * The same value as the R field, read once when this class loads.
   */
  public static final int xray_share_events_type = R.array.xray_share_events_type;
}
