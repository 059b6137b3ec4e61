// Stand-in for the IDE platform (stubs/): the clipboard (the system one; kept in memory when headless).
package com.intellij.openapi.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.Transferable

class CopyPasteManager {
  companion object {
    private val instance = CopyPasteManager()

    @JvmStatic
    fun getInstance() = instance
  }

  private var headlessContents: Transferable? = null

  val contents: Transferable?
    get() = if (GraphicsEnvironment.isHeadless()) headlessContents else Toolkit.getDefaultToolkit().systemClipboard.getContents(null)

  fun setContents(content: Transferable) {
    if (GraphicsEnvironment.isHeadless()) headlessContents = content
    else Toolkit.getDefaultToolkit().systemClipboard.setContents(content, null)
  }
}
