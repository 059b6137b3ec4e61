// Stand-in for the IDE platform's bundle (stubs/): the product name shown by the module.
package com.jetbrains.rd.platform.codeWithMe

object PlatformSplitBundle {
  private val messages = mapOf("product.name" to "Shared Session")

  fun message(key: String, vararg params: Any?): String = java.text.MessageFormat.format(messages[key] ?: "!$key!", *params)
}
