// Stand-in for the IDE platform (stubs/): presentation keys.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.util.Key;
import javax.swing.Icon;

public final class ActionUtil {
  public static final Key<Icon> SECONDARY_ICON = new Key<>("secondaryIcon");
  public static final Key<Boolean> HIDE_DROPDOWN_ICON = new Key<>("hideDropdownIcon");
}
