// Stand-in for the IDE platform (stubs/): a popup window (see AbstractPopup for the Swing side).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

public interface JBPopup extends Disposable {
  void show(RelativePoint point);

  void showInFocusCenter();

  void setRequestFocus(boolean requestFocus);

  boolean isVisible();

  void cancel();

  void addListener(JBPopupListener listener);
}
