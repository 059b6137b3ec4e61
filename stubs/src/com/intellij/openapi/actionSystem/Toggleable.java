// Stand-in for the IDE platform (stubs/): an action shown as pressed while selected.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

public interface Toggleable {
  Key<Boolean> SELECTED_KEY = new Key<>("selected");

  static void setSelected(Presentation presentation, boolean selected) { presentation.putClientProperty(SELECTED_KEY, selected); }

  static boolean isSelected(Presentation presentation) { return Boolean.TRUE.equals(presentation.getClientProperty(SELECTED_KEY)); }
}
