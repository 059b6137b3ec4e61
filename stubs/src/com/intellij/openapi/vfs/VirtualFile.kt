// Stand-in for the IDE platform (stubs/): a file on disk; equal to any other for the same path.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(file: File) {
  val path: String = file.absoluteFile.normalize().path
  val name: String get() = File(path).name
  val text: String get() = File(path).readText()

  override fun equals(other: Any?) = other is VirtualFile && other.path == path
  override fun hashCode() = path.hashCode()
  override fun toString() = path
}
