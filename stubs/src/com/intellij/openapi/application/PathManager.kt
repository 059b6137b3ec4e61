// Stand-in for the IDE platform (stubs/): log and config directories, set by system properties (temporary ones by default).
package com.intellij.openapi.application

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

object PathManager {
  private val tempRoot: Path by lazy { Files.createTempDirectory("stand-in-ide") }

  private fun dir(property: String, name: String): Path =
    (System.getProperty(property)?.let { Paths.get(it) } ?: tempRoot.resolve(name)).also { Files.createDirectories(it) }

  @JvmStatic
  fun getLogDir(): Path = dir("idea.log.path", "log")

  @JvmStatic
  fun getConfigDir(): Path = dir("idea.config.path", "config")
}
