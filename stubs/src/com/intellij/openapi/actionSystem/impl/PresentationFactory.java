// Stand-in for the IDE platform (stubs/): one presentation per action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import java.util.HashMap;
import java.util.Map;

public class PresentationFactory {
  private final Map<AnAction, Presentation> myPresentations = new HashMap<>();

  public Presentation getPresentation(AnAction action) {
    return myPresentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
  }
}
