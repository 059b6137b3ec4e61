// Stand-in for the IDE platform (stubs/): turns help topics that start with its prefix into web addresses.
package com.intellij.openapi.help;

public abstract class WebHelpProvider {
  public abstract String getHelpPageUrl(String helpTopicId);

  public abstract String getHelpTopicPrefix();
}
