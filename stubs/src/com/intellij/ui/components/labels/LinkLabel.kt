// Stand-in for the IDE platform (stubs/): a clickable link label calling its listener.
package com.intellij.ui.components.labels

import java.awt.Color
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JLabel

open class LinkLabel<T>(text: String, icon: Icon?, listener: ((LinkLabel<T>, T?) -> Unit)?) : JLabel(text, icon, LEADING) {
  init {
    foreground = Color(0x2470B3)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        listener?.invoke(this@LinkLabel, null)
      }
    })
  }
}
