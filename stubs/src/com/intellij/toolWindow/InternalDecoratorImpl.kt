// Stand-in for the IDE platform (stubs/): the panel around a tool window: an optional header above its content.
package com.intellij.toolWindow

import com.intellij.openapi.util.Key
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class InternalDecoratorImpl : JPanel(BorderLayout()) {
  companion object {
    /** Set on the decorator while the tool window is shared with the session's guests. */
    @JvmField
    val SHARED_ACCESS_KEY: Key<Boolean> = Key("toolWindow.sharedAccess")
  }

  var headerComponent: JComponent? = null
    set(value) {
      field?.let { remove(it) }
      field = value
      value?.let { add(it, BorderLayout.NORTH) }
      revalidate()
      repaint()
    }

  internal fun setContent(component: JComponent) = add(component, BorderLayout.CENTER)
}
