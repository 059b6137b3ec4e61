// Stand-in for the IDE platform (stubs/): whether the IDE runs from its sources (system property idea.is.running.from.sources).
package com.intellij.ide.plugins

object PluginManagerCore {
  @JvmStatic
  fun isRunningFromSources(): Boolean = java.lang.Boolean.getBoolean("idea.is.running.from.sources")
}
