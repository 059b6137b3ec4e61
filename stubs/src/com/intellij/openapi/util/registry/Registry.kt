// Stand-in for the IDE platform's registry (stubs/): values from system properties, with defaults.
package com.intellij.openapi.util.registry

object Registry {
  private val defaults = mapOf("cwm.show.new.start.session.popup" to true)

  /**
   * An unknown key gives false here; the platform's registry throws.
   */
  @JvmStatic
  fun `is`(key: String): Boolean = System.getProperty(key)?.toBoolean() ?: defaults[key] ?: false
}
