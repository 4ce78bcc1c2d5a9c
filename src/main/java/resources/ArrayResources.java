package resources;

import com.lanrelix.R;

/**
 * The X-Ray string arrays, by the ids aapt gives them.
 */
public final class ArrayResources {
  /**
   * The same value as the R field, read once when this class loads.
   */
  public static final int xray_analytics_toasts_levels = R.array.xray_analytics_toasts_levels;
}
