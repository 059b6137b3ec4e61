// Stand-in for the IDE platform (stubs/): names of the places actions are shown at.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  public static final String MAIN_TOOLBAR = "MainToolbar";
  public static final String MAIN_MENU = "MainMenu";
  public static final String NAVIGATION_BAR_TOOLBAR = "NavBarToolbar";
  public static final String EDITOR_TAB = "EditorTab";

  public static String getPopupPlace(String place) { return "popup@" + place; }
}
