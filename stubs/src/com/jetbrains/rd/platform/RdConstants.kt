// Stand-in for the IDE platform's constants (stubs/).
package com.jetbrains.rd.platform

object RdConstants {
  /** Characters not allowed in names sent to guests. */
  val notAllowedNameCharactersRegex = Regex("[^\\p{L}\\p{N} ._-]")
}
