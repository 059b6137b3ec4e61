// Stand-in for the IDE platform (stubs/): a settings page shown by the stand-in settings dialog.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface SearchableConfigurable {
  String getId();

  String getDisplayName();

  JComponent createComponent();

  default JComponent getPreferredFocusedComponent() {
    return null;
  }

  boolean isModified();

  void apply();

  void reset();

  void disposeUIResources();
}
