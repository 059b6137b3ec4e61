// Stand-in for the IDE platform (stubs/): platform data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class PlatformDataKeys extends PlatformCoreDataKeys {
  public static final DataKey<Project> PROJECT = CommonDataKeys.PROJECT;
}
