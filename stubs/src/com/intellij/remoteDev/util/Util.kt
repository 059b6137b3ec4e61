// Stand-in for the IDE platform (stubs/): remote development helpers.
package com.intellij.remoteDev.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] when the lifetime ends, or now if it has already ended. */
fun Lifetime.onTerminationOrNow(action: () -> Unit) = onTermination(action)

/** The user name shown to others; kept in a settings file under the stand-in's config directory. */
object LocalUserSettings {
  private val file get() = com.intellij.openapi.application.PathManager.getConfigDir().resolve("user-name.txt").toFile()

  var userName: String
    get() = file.takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotEmpty() } ?: com.intellij.util.SystemProperties.getUserName()
    set(value) {
      file.parentFile.mkdirs()
      file.writeText(value)
    }
}
