/*
 * Copies four R.layout ids into constants of the same names, so code in this package can use them
 * without importing com.lanrelix.R.
 */
package resources;

import com.lanrelix.R;

/**
 * The X-Ray layouts, by the ids aapt gives them.
 */
public final class LayoutResources {
  public static final int xray_fragment_settings_logging = R.layout.xray_fragment_settings_logging;

  public static final int xray_fragment_settings_tools = R.layout.xray_fragment_settings_tools;

  public static final int xray_fragment_storages = R.layout.xray_fragment_storages;

  public static final int xray_view_storage_container = R.layout.xray_view_storage_container;
}
