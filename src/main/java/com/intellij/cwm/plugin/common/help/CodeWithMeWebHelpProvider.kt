/*
 * Turns help topic ids into web help links by removing the HELP_PREFIX prefix from the id and
 * appending what remains to the fixed HELP_URL.
 */
package com.intellij.cwm.plugin.common.help

import com.intellij.openapi.help.WebHelpProvider

class CodeWithMeWebHelpProvider : WebHelpProvider() {
  override fun getHelpPageUrl(helpTopicId: String): String {
    return HELP_URL + helpTopicId.removePrefix(helpTopicPrefix)
  }

  override fun getHelpTopicPrefix(): String {
    return HELP_PREFIX
  }

  companion object {
    const val HELP_PREFIX = "CodeWithMe"
    const val HELP_URL = "https://www.jetbrains.com/help/idea/code-with-me.html#cwm_settings"
  }
}
