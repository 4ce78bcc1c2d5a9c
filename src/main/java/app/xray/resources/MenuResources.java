/*
 * Four menu ids, set in the static block rather than at declaration, so other classes read them at
 * run time instead of inlining them.
 */
package app.xray.resources;

public final class MenuResources {
  public static final int xray_menu_item_actions;

  public static final int xray_menu_namespace_actions;

  public static final int xray_menu_storage_actions;

  public static final int xray_menu_storages_actions;

  static {
    xray_menu_item_actions = 2131558400;
    xray_menu_namespace_actions = 2131558401;
    xray_menu_storage_actions = 2131558402;
    xray_menu_storages_actions = 2131558403;
  }
}
