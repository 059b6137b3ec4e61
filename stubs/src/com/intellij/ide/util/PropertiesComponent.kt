// Stand-in for the IDE platform (stubs/): application-wide stored values, kept in memory.
package com.intellij.ide.util

class PropertiesComponent {
  companion object {
    private val instance = PropertiesComponent()
    fun getInstance(): PropertiesComponent = instance
  }

  private val values = HashMap<String, String>()

  @Synchronized
  fun getBoolean(name: String, defaultValue: Boolean = false): Boolean = values[name]?.toBoolean() ?: defaultValue

  @Synchronized
  fun setValue(name: String, value: Boolean, defaultValue: Boolean = false) {
    if (value == defaultValue) values.remove(name) else values[name] = value.toString()
  }
}
