/*
 * Declares four icon constants, each loaded once during class initialization as a rasterized icon
 * through the platform IconManager, with this class's own class loader used to resolve the path.
 * The private load helper checks its path argument and the loaded result, and sends either null to
 * the reporting method, which builds a message and throws.
 */
package com.intellij.cwm.plugin.common.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CwmPluginCommonIcons {
  public static final @NotNull Icon CodeWithMeInactivePopupGrad = load("CodeWithMeInactivePopupGrad.svg", 711761084, 0);
  public static final @NotNull Icon CodeWithMeProduct_20 = load("CodeWithMeProduct_20.svg", -81930860, 0);
  public static final @NotNull Icon CodeWithMeProduct_64 = load("CodeWithMeProduct_64.svg", 1352825897, 0);
  public static final @NotNull Icon CreateSessionGrad = load("createSessionGrad.svg", -1768594748, 0);
  /**
   * The cache key and flags are passed unchanged to loadRasterizedIcon; every constant here passes
   * flags 0.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    if (path == null) {
      $$$reportNull$$$0( 0);
    }
    @NotNull Icon result = IconManager.getInstance().loadRasterizedIcon(path, CwmPluginCommonIcons.class.getClassLoader(), cacheKey, flags);
    if (result == null) {
      $$$reportNull$$$0( 1);
    }
    //noinspection ConstantConditions
    return result;
  }

  /**
   * A null return needs two format arguments (class, method), while a null parameter needs three
   * (parameter name, class, method).
   */
  private static void $$$reportNull$$$0(int argIndex) {
    // index 1 reports a null return value, any other index a null "path" argument
    Object[] args = new Object[argIndex == 1 ? 2 : 3];
    switch (argIndex) {
      case 1:
        args[0] = "com/intellij/cwm/plugin/common/icons/CwmPluginCommonIcons";
        break;
      default:
        args[0] = "path";
        break;
    }
    switch (argIndex) {
      case 1:
        args[1] = "load";
        break;
      default:
        args[1] = "com/intellij/cwm/plugin/common/icons/CwmPluginCommonIcons";
        break;
    }
    switch (argIndex) {
      case 1:
        break;
      default:
        args[2] = "load";
        break;
    }
    String message = String.format(
      argIndex == 1 ? "@NotNull method %s.%s must not return null" : "Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
    // A null return raises IllegalStateException; a null path argument raises
    // IllegalArgumentException.
    throw argIndex == 1 ? new IllegalStateException(message) : new IllegalArgumentException(message);
  }
}
