/*
 * Loads one resource bundle lazily with the root locale and returns the pattern for a key. Only
 * when arguments are passed is the pattern run through MessageFormat, so messages without
 * arguments keep their quotes and braces as written.
 */
package com.intellij.cwm.plugin.common

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * The module's messages (messages/CodeWithMeCommonBundle.properties), formatted with their arguments.
 */
object CodeWithMeCommonBundle {
  private const val BUNDLE = "messages.CodeWithMeCommonBundle"

  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, CodeWithMeCommonBundle::class.java.classLoader) }

  fun message(key: String, vararg params: Any?): String {
    val pattern = bundle.getString(key)
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
