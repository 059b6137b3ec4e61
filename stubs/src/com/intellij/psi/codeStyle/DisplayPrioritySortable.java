// Stand-in for the IDE platform (stubs/): a settings page with a listing priority.
package com.intellij.psi.codeStyle;

public interface DisplayPrioritySortable {
  DisplayPriority getPriority();
}
